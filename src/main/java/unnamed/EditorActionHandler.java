/*
 * Submits the text entry as accepted when the soft keyboard's Done action fires. Any other editor
 * action is left to the TextView.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import io.github.talronor.opencmr2.TextEntry;

/** The keyboard's Done action sends the text as accepted. */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final TextEntry entry;

    public EditorActionHandler(TextEntry entry) {
        this.entry = entry;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false lets the TextView apply its default handling for actions other than
        // Done.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        entry.submit(true);
        // True marks Done as consumed, so the default Done handling does not also run.
        return true;
    }
}
