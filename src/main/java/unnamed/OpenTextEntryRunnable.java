/*
 * Runs the engine's request to open the text entry, passing the label, the initial text and the
 * maximum length to the activity's current entry.
 */
package unnamed;

import io.github.talronor.opencmr2.GameActivity;
import io.github.talronor.opencmr2.TextEntry;

/** Opens the text entry bar for the engine. */
public final class OpenTextEntryRunnable implements Runnable {
    public final GameActivity activity;
    public final String label;
    public final String seed;
    public final int maxLength;

    public OpenTextEntryRunnable(GameActivity activity, String label, String seed, int maxLength) {
        this.activity = activity;
        this.label = label;
        this.seed = seed;
        this.maxLength = maxLength;
    }

    @Override
    public void run() {
        TextEntry entry = activity.textEntry;
        // If the activity has no text entry at that moment, the request is dropped without any
        // effect.
        if (entry != null) {
            entry.startEditing(label, seed, maxLength);
        }
    }
}
