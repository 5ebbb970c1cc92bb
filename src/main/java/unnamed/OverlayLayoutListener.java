package unnamed;

import android.view.View;

/** Lays the pads out again whenever the overlay's size changes. */
public final class OverlayLayoutListener implements View.OnLayoutChangeListener {
    public final TouchPadOverlay overlay;

    public OverlayLayoutListener(TouchPadOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        overlay.updateLayout();
    }
}
