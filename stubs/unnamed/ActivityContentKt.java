/* Stand-in for Compose's setContent (renamed library code): shows the views the content builds. */
package unnamed;

import android.app.Activity;
import android.view.View;

public final class ActivityContentKt {
    public static void setContent(Activity activity, ComposableLambda content) {
        activity.setContentView((View) content.invoke());
    }
}
