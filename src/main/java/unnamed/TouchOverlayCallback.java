package unnamed;

import org.libsdl.app.SDLActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Kind 21: a pad key pressed or released reaches the engine as a key down or up. */
public final class TouchOverlayCallback implements Function2<Object, Object, Object> {
    public final byte kind;

    public TouchOverlayCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object keyCode, Object pressed) {
        if ((Boolean) pressed) {
            SDLActivity.onNativeKeyDown((Integer) keyCode);
        } else {
            SDLActivity.onNativeKeyUp((Integer) keyCode);
        }
        return Unit.INSTANCE;
    }
}
