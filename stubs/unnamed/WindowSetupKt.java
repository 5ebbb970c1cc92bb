/* Stand-in for AndroidX's enableEdgeToEdge (renamed library code). */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/**
 * Lets the window draw behind transparent system bars; unlike AndroidX, this stub never adjusts
 * the bar icon colors.
 */
public final class WindowSetupKt {
    public static void enableEdgeToEdge(Activity activity) {
        Window window = activity.getWindow();
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
