/*
 * Runs on the activity to give the text entry a new label and refresh the hint that offers text
 * entry.
 */
package unnamed;

import io.github.talronor.opencmr2.GameActivity;
import io.github.talronor.opencmr2.TextEntry;

/** Kind 2: shows the hint that offers text entry for the given label. */
public final class TextRunnable implements Runnable {
    public final GameActivity activity;
    public final String text;
    public final byte kind;

    public TextRunnable(GameActivity activity, String text, byte kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        TextEntry entry = activity.textEntry;
        // Skipped when the activity has no text entry. The label is set before updateHint so the
        // hint reads the new value.
        if (entry != null) {
            entry.label = text;
            entry.updateHint();
        }
    }
}
