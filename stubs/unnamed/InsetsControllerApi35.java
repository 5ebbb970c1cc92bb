/* Stand-in for AndroidX's window insets controller for API 35 (renamed library code). */
package unnamed;

import android.view.Window;

public final class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window, DecorViewHelper helper, byte mode) {
        super(window, helper, mode);
    }
}
