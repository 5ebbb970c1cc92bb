package unnamed;

import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.robolectric.shadows.ShadowLooper;

/** Continuations written by hand for starting and resuming the suspend blocks from Java. */
final class Completions {
    static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    /** Runs the main looper's frames for the given time. */
    static void frames(long millis) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    /** A completion that keeps the result it is resumed with. */
    static final class Recorder implements Continuation<Object> {
        final CoroutineContext context;
        boolean resumed;
        Object result;

        Recorder() {
            this(EmptyCoroutineContext.INSTANCE);
        }

        Recorder(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            resumed = true;
            this.result = result;
        }

        /** The value it was resumed with; a failure is thrown. */
        Object value() {
            assertTrue("not resumed", resumed);
            ResultKt.throwOnFailure(result);
            return result;
        }
    }

    /** A collector that keeps each value and holds its sender until open is called. */
    static final class Gate implements ValueCollector {
        final List<Object> values = new ArrayList<>();
        Continuation<Object> sender;

        @Override
        public Object emit(Object value, Continuation<Object> cont) {
            values.add(value);
            sender = cont;
            return SUSPENDED;
        }

        void open() {
            sender.resumeWith(Unit.INSTANCE);
        }
    }
}
