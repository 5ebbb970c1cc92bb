/*
 * A Function0 that returns the activity's InputManager system service each time it is invoked. The
 * kind does not change the result.
 */
package unnamed;

import android.app.Activity;
import android.hardware.input.InputManager;

import kotlin.jvm.functions.Function0;

/** Kind 0: the activity's InputManager. */
public final class InputManagerProvider implements Function0<Object> {
    public final Activity activity;
    public final byte kind;

    public InputManagerProvider(Activity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // The service is looked up on every call and is not cached.
        return activity.getSystemService(InputManager.class);
    }
}
