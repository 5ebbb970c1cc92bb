/*
 * Stand-in for AndroidX's window insets controller (renamed library code). Mode 1 uses the
 * platform's WindowInsetsController; mode 0, for releases before API 30, the system UI flags.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public class InsetsControllerApi30 extends KeyUtils {
    public final Window window;
    public final DecorViewHelper helper;
    public final byte mode;

    public InsetsControllerApi30(Window window, DecorViewHelper helper, byte mode) {
        this.window = window;
        this.helper = helper;
        this.mode = mode;
    }

    @Override
    public void hideSystemBars() {
        if (mode == 1) {
            window.getInsetsController().hide(WindowInsets.Type.systemBars());
        } else {
            View decor = helper.view;
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void setSwipeBehavior() {
        if (mode == 1) {
            window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            View decor = helper.view;
            // This stub only adds the sticky flag, while AndroidX's controller also clears
            // SYSTEM_UI_FLAG_IMMERSIVE when it sets this swipe behavior.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
