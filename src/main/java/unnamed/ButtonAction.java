package unnamed;

import java.util.function.Supplier;

import io.github.talronor.opencmr2.TextEntry;
import kotlin.Unit;

/** Kind 0 is Cancel, sending the text as refused; kind 1 is OK, sending it as accepted. */
public final class ButtonAction implements Supplier {
    public final TextEntry entry;
    public final byte kind;

    public ButtonAction(TextEntry entry, byte kind) {
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public Object get() {
        entry.submit(kind == 1);
        return Unit.INSTANCE;
    }
}
