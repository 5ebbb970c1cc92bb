/* Stand-in for an outside SDK that can't be had: show(activity) shows nothing and lets setup go on. */
package org.apkvision.port135506;

import android.app.Activity;

public final class Entry {
    public static void show(Activity activity) {
    }
}
