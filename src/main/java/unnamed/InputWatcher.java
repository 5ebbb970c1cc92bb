/*
 * A TextWatcher that refreshes the entry's length counter after every edit. The two callbacks that
 * run before and during the change do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import io.github.talronor.opencmr2.TextEntry;

/** Kind 1: keeps the length counter up to date while typing. */
public final class InputWatcher implements TextWatcher {
    public final TextEntry entry;
    public final byte kind;

    public InputWatcher(TextEntry entry, byte kind) {
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Runs after the edit is applied, so the counter reflects the final text, including text
        // that was pasted or deleted.
        entry.updateCounter();
    }
}
