/* Stand-in for AndroidX's AndroidViewModel (renamed library code): a view model holding the application context, cleared when its activity finishes. */
package unnamed;

import android.content.Context;

public class ContextViewModel {
    public final Context appContext;

    public ContextViewModel(Context appContext) {
        this.appContext = appContext;
    }

    /** Called when the activity that keeps the view model finishes for good. */
    protected void onCleared() {
    }
}
