package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import io.github.talronor.opencmr2.TextEntry;

/** Pads the text entry overlay clear of the system bars, the cutout and the keyboard. */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final TextEntry entry;

    public InsetsListener(TextEntry entry) {
        this.entry = entry;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets clear = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
        view.setPadding(clear.left, clear.top, clear.right, clear.bottom);
        return insets;
    }
}
