/* Stand-in for AndroidX's ViewCompat insets listener (renamed library code). */
package unnamed;

import android.view.View;

public final class ViewInsets {
    public static void setListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
