/*
 * An EditText that catches Back before the input method sees it, so that Back cancels the entry
 * instead of only hiding the keyboard.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import io.github.talronor.opencmr2.TextEntry;

/** The text entry's input: Back, before the keyboard takes it, cancels an open entry. */
public final class InputField extends EditText {
    public final TextEntry entry;

    public InputField(TextEntry entry, Context context) {
        super(context);
        this.entry = entry;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Both the down and the up event are consumed, but only the up event submits, so one Back
        // press cancels exactly once.
        if (keyCode == KeyEvent.KEYCODE_BACK && entry.open) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                entry.submit(false);
            }
            return true;
        }
        // When the entry is not open, Back and every other key keep their default handling.
        return super.onKeyPreIme(keyCode, event);
    }
}
