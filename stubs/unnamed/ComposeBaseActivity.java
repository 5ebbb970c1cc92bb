/*
 * Stand-in for the AndroidX/Compose base activity (renamed library code): a plain Activity that
 * also hands activity results back to the callback that asked for them.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import java.util.function.Consumer;

public abstract class ComposeBaseActivity extends Activity {
    private final SparseArray<Consumer<Intent>> resultCallbacks = new SparseArray<>();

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
