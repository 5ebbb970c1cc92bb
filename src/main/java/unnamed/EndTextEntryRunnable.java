/*
 * Runs one of two jobs chosen by kind. Kind 6 hides the activity's current text entry if there is
 * one. Any other kind asks the input method to show the keyboard for the entry's input.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import io.github.talronor.opencmr2.GameActivity;
import io.github.talronor.opencmr2.TextEntry;

/** Kind 6 ends the game's text entry; kind 9 asks for the keyboard once the input has focus. */
public final class EndTextEntryRunnable implements Runnable {
    public final Object target;
    public final byte kind;

    public EndTextEntryRunnable(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            TextEntry entry = ((GameActivity) target).textEntry;
            // The activity's textEntry can be null; in that case there is nothing to hide.
            if (entry != null) {
                entry.hide();
            }
        } else {
            TextEntry entry = (TextEntry) target;
            // SHOW_IMPLICIT requests the keyboard as an implicit request rather than an explicit
            // one, and the input method may decline it.
            entry.activity.getSystemService(InputMethodManager.class).showSoftInput(entry.input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
