/*
 * Records the system bar insets and cutout insets on the touch overlay each time window insets
 * arrive, then lays the pads out again.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/** Keeps the overlay's system bar and cutout insets, then lays the pads out again. */
public final class OverlayInsetsListener implements View.OnApplyWindowInsetsListener {
    public final TouchPadOverlay overlay;

    public OverlayInsetsListener(TouchPadOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        Insets cutout = insets.getInsets(WindowInsets.Type.displayCutout());
        // The two inset sets are stored separately and given to the overlay to use.
        overlay.insets = new EdgeInsets(bars.left, bars.top, bars.right, bars.bottom);
        overlay.cutoutInsets = new EdgeInsets(cutout.left, cutout.top, cutout.right, cutout.bottom);
        // Runs only after both fields are set, so the layout never combines new bar insets with
        // old cutout insets.
        overlay.updateLayout();
        // The insets are returned unconsumed, so other views still receive them.
        return insets;
    }
}
