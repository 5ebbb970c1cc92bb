package unnamed;

import io.github.talronor.opencmr2.TextEntry;

/** Kind 20: the keyboard button asks the engine to open its text entry again. */
public final class DialAction implements Runnable {
    public final byte kind;

    public DialAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        TextEntry.reopen();
    }
}
