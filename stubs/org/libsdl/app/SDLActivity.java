/*
 * Stand-in for SDL's Java glue and the engine it starts, which are not served: only the members
 * the app uses. onCreate loads getLibraries() (from the app's native library folder when it holds
 * them), shows mLayout and starts the engine's main with getArguments(); the engine stand-in in
 * stubs/native prints each call it receives.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;

public class SDLActivity extends Activity {
    public static ViewGroup mLayout;
    public static boolean mBrokenLibraries;
    private final HashSet<Integer> engineKeys = new HashSet<>();

    public static native void onNativeKeyDown(int keyCode);

    public static native void onNativeKeyUp(int keyCode);

    public static native void nativeRunMain(String[] arguments);

    public String[] getLibraries() {
        return new String[]{"SDL3", "main"};
    }

    public String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = null;
        mBrokenLibraries = false;
        try {
            String folder = getApplicationInfo().nativeLibraryDir;
            for (String library : getLibraries()) {
                File file = folder == null ? null : new File(folder, System.mapLibraryName(library));
                if (file != null && file.exists()) {
                    System.load(file.getAbsolutePath());
                } else {
                    System.loadLibrary(library);
                }
            }
        } catch (UnsatisfiedLinkError | SecurityException error) {
            mBrokenLibraries = true;
            TextView message = new TextView(this);
            message.setText("The game's libraries could not be loaded: " + error.getMessage());
            setContentView(message);
            return;
        }
        mLayout = new FrameLayout(this);
        // The engine's drawing surface.
        mLayout.addView(new View(this), new ViewGroup.LayoutParams(-1, -1));
        setContentView(mLayout);
        nativeRunMain(getArguments());
    }

    /**
     * Keys reach the engine: a game controller's as pad buttons; a keyboard's goes to the focused
     * view first, and the engine gets a press that no view takes and that press's release.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (!mBrokenLibraries && (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP)) {
            boolean down = action == KeyEvent.ACTION_DOWN;
            if (SDLControllerManager.isDeviceSDLJoystick(event.getDeviceId())) {
                if (down ? SDLControllerManager.onNativePadDown(event.getDeviceId(), event.getKeyCode(), event.getScanCode())
                        : SDLControllerManager.onNativePadUp(event.getDeviceId(), event.getKeyCode(), event.getScanCode())) {
                    return true;
                }
            } else if (!down && engineKeys.remove(event.getKeyCode())) {
                onNativeKeyUp(event.getKeyCode());
                return true;
            } else if (down && event.getRepeatCount() == 0) {
                if (!super.dispatchKeyEvent(event)) {
                    engineKeys.add(event.getKeyCode());
                    onNativeKeyDown(event.getKeyCode());
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
