package io.github.talronor.opencmr2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLControllerManager;

import unnamed.ArgumentsHolder;
import unnamed.ControllerUtilsKt;
import unnamed.DelayedKeyRunnable;
import unnamed.EndTextEntryRunnable;
import unnamed.EntryFormatter;
import unnamed.OpenTextEntryRunnable;
import unnamed.PrefsKt;
import unnamed.TextEntryCallback;
import unnamed.TextRunnable;
import unnamed.TouchLayout;
import unnamed.TouchOverlayCallback;
import unnamed.TouchPadOverlay;

public final class GameActivity extends SDLActivity {
    public static final int DEFAULT_FLAGS;
    public TouchPadOverlay touchOverlay;
    public TextEntry textEntry;

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent var1) {
        // The overlay is told the source of every motion, key and touch event.
        TouchPadOverlay var3 = this.touchOverlay;
        if (var3 != null) {
            var3.onSystemUiFlagsChanged(var1.getSource());
        }

        TextEntry var4 = this.textEntry;
        boolean var2;
        // 16777232 is InputDevice.SOURCE_JOYSTICK
        if (var4 != null && var4.open && var1.isFromSource(16777232)) {
            SDLControllerManager.handleJoystickMotionEvent(var1);
            var2 = true;
        } else {
            var2 = super.dispatchGenericMotionEvent(var1);
        }

        return var2;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent var1) {
        TouchPadOverlay var5 = this.touchOverlay;
        if (var5 != null) {
            var5.onSystemUiFlagsChanged(var1.getSource());
        }

        TextEntry var6 = this.textEntry;
        // While text entry is open, SDL joystick keys are forwarded as pad down (action 0) or pad
        // up (action 1). Other actions are not forwarded. If neither side handles the key, it
        // falls through to normal handling.
        if (var6 != null && var6.open && SDLControllerManager.isDeviceSDLJoystick(var1.getDeviceId())) {
            int var3 = var1.getAction();
            boolean var4;
            if (var3 != 0) {
                if (var3 != 1) {
                    var4 = false;
                } else {
                    var4 = SDLControllerManager.onNativePadUp(var1.getDeviceId(), var1.getKeyCode(), var1.getScanCode());
                }
            } else {
                var4 = SDLControllerManager.onNativePadDown(var1.getDeviceId(), var1.getKeyCode(), var1.getScanCode());
            }

            var6 = this.textEntry;
            if (var6 != null && var6.onKeyEvent(var1) || var4) {
                return true;
            }
        }

        var6 = this.textEntry;
        if (var6 == null || !var6.onKeyEvent(var1)) {
            // Anything other than Back, and Back from an SDL joystick or with broken libraries,
            // takes the default path.
            if (var1.getKeyCode() != 4 || SDLActivity.mBrokenLibraries || SDLControllerManager.isDeviceSDLJoystick(var1.getDeviceId())) {
                return super.dispatchKeyEvent(var1);
            }

            // Back key from a non-joystick device is sent to the game as Escape (111)
            if (var1.getAction() == 0 && var1.getRepeatCount() == 0) {
                SDLActivity.onNativeKeyDown(111);
                this.getWindow().getDecorView().postDelayed(new DelayedKeyRunnable((byte) 1), 100L);
            }
        }

        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent var1) {
        TouchPadOverlay var3 = this.touchOverlay;
        if (var3 != null) {
            var3.onSystemUiFlagsChanged(var1.getSource());
        }

        return super.dispatchTouchEvent(var1);
    }

    public final void endTextEntry() {
        this.runOnUiThread(new EndTextEntryRunnable(this, (byte) 6));
    }

    @Override
    public final String[] getArguments() {
        List var1 = ArgumentsHolder.ARGUMENTS;
        // Prefers external app storage and falls back to internal when it is unavailable, e.g.
        // "<filesDir>/game".
        File var3 = this.getExternalFilesDir(null);
        if (var3 == null) {
            var3 = this.getFilesDir();
        }

        return new String[]{"--data", (new File(var3, "game")).getAbsolutePath()};
    }

    /**
     * Returns "" unless the device can be identified uniquely. Two identical pads with the same
     * name and ids get "".
     */
    public final String getControllerMapping(String deviceName, int vendorId, int productId) {
        ArrayList devices = ControllerUtilsKt.listControllers();
        List<InputDevice> matching = new ArrayList<>();
        for (Object device : devices) {
            InputDevice inputDevice = (InputDevice) device;
            if (inputDevice.getVendorId() == vendorId && inputDevice.getProductId() == productId) {
                matching.add(inputDevice);
            }
        }

        // The single matching device with this name; none if several share it
        InputDevice named = null;
        boolean found = false;
        for (InputDevice candidate : matching) {
            if (!ControllerUtilsKt.stringsEqual(candidate.getName(), deviceName)) {
                continue;
            }
            if (found) {
                named = null;
                break;
            }
            found = true;
            named = candidate;
        }

        InputDevice device = named;
        if (device == null) {
            // If no single device matches by name, a lone vendor/product match is used instead.
            device = matching.size() == 1 ? matching.get(0) : null;
            if (device == null) {
                return "";
            }
        }

        return CollectionsKt.joinToString(ControllerUtilsKt.loadMapping(this, device).entrySet(), ",", "", "", -1, "...", new EntryFormatter((byte) 27));
    }

    @Override
    public final String[] getLibraries() {
        // SDL3 is listed before main, which links against it.
        return new String[]{"SDL3", "main"};
    }

    public final boolean hasHardwareKeyboard() {
        // 2 is Configuration.KEYBOARD_QWERTY.
        return this.getResources().getConfiguration().keyboard == 2;
    }

    public final void offerTextEntry(String var1) {
        // These three entry points post to the UI thread, so view work runs there whichever thread
        // calls them.
        this.runOnUiThread(new TextRunnable(this, var1, (byte) 2));
    }

    public final void openTextEntry(String var1, String var2, int var3) {
        this.runOnUiThread(new OpenTextEntryRunnable(this, var1, var2, var3));
    }

    @Override
    public final void onCreate(Bundle var1) {
        super.onCreate(var1);
        // Without loaded libraries or a layout, both fields stay null and every handler skips
        // them.
        if (!SDLActivity.mBrokenLibraries) {
            ViewGroup layout = SDLActivity.mLayout;
            if (layout != null) {
                this.touchOverlay = new TouchPadOverlay(this, layout, false, new TouchOverlayCallback((byte) 21));
                this.textEntry = new TextEntry(this, Objects.requireNonNull(SDLActivity.mLayout), new TextEntryCallback(this, (byte) 16));
            }
        }
    }

    @Override
    public final void onDestroy() {
        TextEntry var1 = this.textEntry;
        if (var1 != null) {
            var1.hide();
        }

        this.textEntry = null;
        TouchPadOverlay var5 = this.touchOverlay;
        if (var5 != null) {
            var5.dispose();
        }

        this.touchOverlay = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        TouchPadOverlay var1 = this.touchOverlay;
        if (var1 != null) {
            var1.releaseTouches();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TouchPadOverlay var1 = this.touchOverlay;
        if (var1 != null) {
            SharedPreferences var2 = var1.activity.getSharedPreferences("touch_layout", 0);
            // The layout is re-read on every resume so edits saved elsewhere take effect.
            // "avoid_cutout" defaults to true.
            var1.setLayoutSpec((new TouchLayout(PrefsKt.readLayout(var2, "left"), PrefsKt.readLayout(var2, "right"), var2.getBoolean("avoid_cutout", true))).normalized());
        }
    }

    public final boolean useTouchControlsOnly() {
        // Reads the same "touch_only" key that ControllerActivity loads.
        return this.getSharedPreferences("controllers", 0).getBoolean("touch_only", false);
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
