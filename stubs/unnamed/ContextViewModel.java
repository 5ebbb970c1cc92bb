/* Stand-in for AndroidX's AndroidViewModel (renamed library code): a view model holding the application context. */
package unnamed;

import android.content.Context;

public class ContextViewModel {
    public final Context appContext;

    public ContextViewModel(Context appContext) {
        this.appContext = appContext;
    }
}
