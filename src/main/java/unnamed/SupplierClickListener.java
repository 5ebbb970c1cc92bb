/*
 * Adapts a Supplier to a click listener by calling the Supplier on every click.
 */
package unnamed;

import android.view.View;

import java.util.function.Supplier;

/** Runs its action on each click. */
public final class SupplierClickListener implements View.OnClickListener {
    public final Supplier action;

    public SupplierClickListener(Supplier action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The Supplier's result is ignored; only its side effect matters.
        action.get();
    }
}
