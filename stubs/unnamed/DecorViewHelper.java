/* Stand-in for AndroidX's soft keyboard controller of a decor view (renamed library code). */
package unnamed;

import android.view.View;

public final class DecorViewHelper {
    public final View view;

    public DecorViewHelper(View view) {
        this.view = view;
    }
}
