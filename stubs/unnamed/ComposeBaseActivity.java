/*
 * Stand-in for the AndroidX/Compose base activity (renamed library code): a plain Activity that
 * also hands activity results back to the callback that asked for them, and keeps one view model
 * across recreation, clearing it when the activity finishes for good.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class ComposeBaseActivity extends Activity {
    private final SparseArray<Consumer<Intent>> resultCallbacks = new SparseArray<>();
    private ContextViewModel viewModel;

    /** The view model the activity had before it was recreated, or a new one from create. */
    @SuppressWarnings("unchecked")
    public final <T extends ContextViewModel> T viewModel(Supplier<T> create) {
        if (viewModel == null) {
            viewModel = (ContextViewModel) getLastNonConfigurationInstance();
        }
        if (viewModel == null) {
            viewModel = create.get();
        }
        return (T) viewModel;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return viewModel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null && !isChangingConfigurations()) {
            viewModel.onCleared();
        }
    }

    /** Starts the intent; onResult gets its data, or null when it was cancelled. */
    public final void launchForResult(Intent intent, Consumer<Intent> onResult) {
        int requestCode = resultCallbacks.size() + 1;
        resultCallbacks.put(requestCode, onResult);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Consumer<Intent> callback = resultCallbacks.get(requestCode);
        resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.accept(resultCode == RESULT_OK ? data : null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
