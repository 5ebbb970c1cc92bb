/*
 * Stand-in for renamed library code merged into one class: the base of AndroidX's window insets
 * controllers, Compose's key event type, and the authority of the app's files provider.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;

public abstract class KeyUtils {
    public abstract void hideSystemBars();

    public abstract void setSwipeBehavior();

    public static String authority(Context context) {
        return context.getPackageName() + ".user";
    }

    /** 2 for a key press, 1 for a key release, 0 for anything else. */
    public static int keyEventType(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                return 2;
            case KeyEvent.ACTION_UP:
                return 1;
            default:
                return 0;
        }
    }
}
