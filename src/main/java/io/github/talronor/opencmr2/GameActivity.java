/*
 * Runs the game through SDL, loading the "SDL3" and "main" libraries and passing a data directory
 * argument. When the libraries loaded and SDL has a layout, onCreate adds a touch pad overlay and
 * a text entry view over that layout. Each motion, key and touch event first reports its source to
 * the overlay. While text entry is open, joystick input goes straight to SDLControllerManager, and
 * a Back key from a non-joystick device is sent to the game as Escape. The overlay layout is
 * reloaded from the "touch_layout" preferences on every resume, touches are released on pause, and
 * both views are torn down on destroy.
 */
package io.github.talronor.opencmr2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
    /**
     * Stays null when the libraries failed or SDL had no layout; every use checks for null first.
     */
    public TouchPadOverlay touchOverlay;
    public TextEntry textEntry;

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        TouchPadOverlay overlay = this.touchOverlay;
        if (overlay != null) {
            overlay.onSystemUiFlagsChanged(event.getSource());
        }

        TextEntry entry = this.textEntry;
        boolean handled;
        // While text entry is open, joystick motion skips the default dispatch and is passed to
        // SDL directly, and the event is always reported as handled.
        if (entry != null && entry.open && event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
            SDLControllerManager.handleJoystickMotionEvent(event);
            handled = true;
        } else {
            handled = super.dispatchGenericMotionEvent(event);
        }

        return handled;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        TouchPadOverlay overlay = this.touchOverlay;
        if (overlay != null) {
            overlay.onSystemUiFlagsChanged(event.getSource());
        }

        TextEntry entry = this.textEntry;
        if (entry != null && entry.open && SDLControllerManager.isDeviceSDLJoystick(event.getDeviceId())) {
            int action = event.getAction();
            boolean padHandled;
            // Only key down and key up are forwarded to SDL as pad events; other actions leave
            // padHandled false.
            if (action != KeyEvent.ACTION_DOWN) {
                if (action != KeyEvent.ACTION_UP) {
                    padHandled = false;
                } else {
                    padHandled = SDLControllerManager.onNativePadUp(event.getDeviceId(), event.getKeyCode(), event.getScanCode());
                }
            } else {
                padHandled = SDLControllerManager.onNativePadDown(event.getDeviceId(), event.getKeyCode(), event.getScanCode());
            }

            entry = this.textEntry;
            // The key is consumed if either the text entry or SDL took it; otherwise it continues
            // to the general path below.
            if (entry != null && entry.onKeyEvent(event) || padHandled) {
                return true;
            }
        }

        entry = this.textEntry;
        if (entry == null || !entry.onKeyEvent(event)) {
            // Keys other than Back, any key when the libraries are broken, and Back from an SDL
            // joystick all take the default dispatch.
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || SDLActivity.mBrokenLibraries || SDLControllerManager.isDeviceSDLJoystick(event.getDeviceId())) {
                return super.dispatchKeyEvent(event);
            }

            // Back key from a non-joystick device is sent to the game as Escape (111)
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                SDLActivity.onNativeKeyDown(KeyEvent.KEYCODE_ESCAPE);
                this.getWindow().getDecorView().postDelayed(new DelayedKeyRunnable((byte) 1), 100L);
            }
        }

        // Also reached when the text entry consumed the key.
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        TouchPadOverlay overlay = this.touchOverlay;
        if (overlay != null) {
            overlay.onSystemUiFlagsChanged(event.getSource());
        }

        return super.dispatchTouchEvent(event);
    }

    public final void endTextEntry() {
        this.runOnUiThread(new EndTextEntryRunnable(this, (byte) 6));
    }

    @Override
    public final String[] getArguments() {
        File filesDir = this.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead. The result is "--data <dir>/game".
        if (filesDir == null) {
            filesDir = this.getFilesDir();
        }

        return new String[]{"--data", (new File(filesDir, "game")).getAbsolutePath()};
    }

    /**
     * Returns the stored mapping joined with "," for the device matching the vendor and product
     * ids, or "" when none can be chosen.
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
            // A second name match clears the choice. For two identical pads with the same ids and
            // name, named ends up null, matching has two entries, and the result is "".
            if (found) {
                named = null;
                break;
            }
            found = true;
            named = candidate;
        }

        InputDevice device = named;
        if (device == null) {
            // Without a unique name match, a device is used only if it is the sole vendor/product
            // match, even when its name differs.
            device = matching.size() == 1 ? matching.get(0) : null;
            if (device == null) {
                return "";
            }
        }

        return CollectionsKt.joinToString(ControllerUtilsKt.loadMapping(this, device).entrySet(), ",", "", "", -1, "...", new EntryFormatter((byte) 27));
    }

    @Override
    public final String[] getLibraries() {
        return new String[]{"SDL3", "main"};
    }

    public final boolean hasHardwareKeyboard() {
        // Only a QWERTY keyboard configuration counts; other keyboard types report false.
        return this.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    public final void offerTextEntry(String label) {
        // Both text-entry methods post their work to the UI thread, so they can be called from any
        // thread.
        this.runOnUiThread(new TextRunnable(this, label, (byte) 2));
    }

    public final void openTextEntry(String label, String seed, int maxLength) {
        this.runOnUiThread(new OpenTextEntryRunnable(this, label, seed, maxLength));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this check fails, both fields stay null and the input hooks fall back to the
        // default dispatch.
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
        TextEntry entry = this.textEntry;
        if (entry != null) {
            entry.hide();
        }

        // Both fields are cleared before super.onDestroy so no later event can reach a disposed
        // view.
        this.textEntry = null;
        TouchPadOverlay overlay = this.touchOverlay;
        if (overlay != null) {
            overlay.dispose();
        }

        this.touchOverlay = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        TouchPadOverlay overlay = this.touchOverlay;
        if (overlay != null) {
            // Without this release, a finger down when the activity pauses could stay pressed.
            overlay.releaseTouches();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TouchPadOverlay overlay = this.touchOverlay;
        if (overlay != null) {
            SharedPreferences prefs = overlay.activity.getSharedPreferences("touch_layout", Context.MODE_PRIVATE);
            // Reloaded on every resume so layout changes saved elsewhere take effect. avoid_cutout
            // defaults to true, and the layout is normalized before it is applied.
            overlay.setLayoutSpec((new TouchLayout(PrefsKt.readLayout(prefs, "left"), PrefsKt.readLayout(prefs, "right"), prefs.getBoolean("avoid_cutout", true))).normalized());
        }
    }

    public final boolean useTouchControlsOnly() {
        // Reads the same "controllers" key that ControllerActivity loads into touchOnly, with the
        // same default of false.
        return this.getSharedPreferences("controllers", Context.MODE_PRIVATE).getBoolean("touch_only", false);
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
