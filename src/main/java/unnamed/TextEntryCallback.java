package unnamed;

import io.github.talronor.opencmr2.GameActivity;

/** Kind 16: while the text entry is open the touch pads are hidden and their touches released. */
public final class TextEntryCallback {
    public final GameActivity activity;
    public final byte kind;

    public TextEntryCallback(GameActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void onOpenChanged(Boolean open) {
        TouchPadOverlay overlay = activity.touchOverlay;
        if (overlay != null) {
            overlay.releaseOnHide = open;
            overlay.setVisible(overlay.visible);
        }
    }
}
