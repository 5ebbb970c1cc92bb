/*
 * Runs suspending lambdas straight from Java. Each one is started through invoke, create or
 * invokeSuspend with a Recorder as its completion. The test then moves it on by advancing frames,
 * dispatching pointer events, ending a drag or failing it. Every test first checks that the lambda
 * returned SUSPENDED, then reads the Recorder or the shared state the lambda changed. The pointer
 * and touch helpers build one touch event whose pointers all sit at y = 10, so only x and the
 * pressed flags vary between events.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Completions.SUSPENDED;

import io.github.talronor.opencmr2.TouchLayoutActivity;

import java.util.Arrays;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.Completions.Recorder;

@RunWith(RobolectricTestRunner.class)
public class SuspendLambdasTest {
    /**
     * Builds one pointer change that moves from (fromX, 10) to (x, 10). pressed and wasPressed
     * give its state now and in the previous event, so (true, false) is a new press and (false,
     * true) is a release.
     */
    private static PointerChange pointer(long id, float x, float fromX, boolean pressed, boolean wasPressed) {
        return new PointerChange(id, Offsets.pack(x, 10f), pressed, Offsets.pack(fromX, 10f), wasPressed);
    }

    private static TouchEvent touch(PointerChange... changes) {
        return new TouchEvent(Arrays.asList(changes));
    }

    @Test
    public void animationEndsFinishedAtItsTargetOrAtTheBoundItReached() {
        for (Float upper : new Float[] {null, 4f}) {
            // themeConfig serves as the runner's converter. The Float results asserted below need
            // it to map a Float to a vector and back.
            AnimationRunner owner = new AnimationRunner(TouchLayoutActivity.themeConfig, 0f, null, upper);
            Recorder done = new Recorder();
            // The run goes from 0 towards 10 over 100. In the pass with upper = 4, the value is
            // expected to be clamped at 4 and the run to end with BoundReached instead of
            // Finished.
            assertSame(SUSPENDED, new AnimationRunLambda(owner, 0f, new TargetValue(10f), 100, null).invoke(done));
            // running is expected to be true while the lambda is suspended and false once it has
            // completed.
            assertEquals(true, owner.running.getValue());
            Completions.frames(200);
            AnimationResult result = (AnimationResult) done.value();
            assertEquals(upper == null ? EndReason.Finished : EndReason.BoundReached, result.endReason);
            assertEquals(upper == null ? 10f : upper, result.state.valueState.getValue());
            assertEquals(false, owner.running.getValue());
        }
    }

    @Test
    public void selectionFollowsAPressedPointerAndEndsAtMinusOne() {
        Dispatchable scope = new Dispatchable();
        SelectionHolder holder = new SelectionHolder();
        Recorder done = new Recorder();
        // The lambda suspends waiting for touch input, so the holder is only updated from the
        // dispatches that follow.
        assertSame(SUSPENDED, new SelectionLambda(holder, null).invoke(scope, done));
        scope.dispatch(touch(pointer(3, 5f, 5f, true, false)));
        assertEquals(3, holder.holderValue);
        // In one event, pointer 3 is released and pointer 4 is newly pressed at x = 8. The holder
        // is expected to follow pointer 4 and take its position, (8, 10).
        scope.dispatch(touch(pointer(3, 5f, 5f, false, true), pointer(4, 8f, 8f, true, false)));
        assertEquals(4, holder.holderValue);
        assertEquals(Offsets.pack(8f, 10f), holder.position);
        // Releasing the last pressed pointer ends the lambda with Unit and resets the holder to
        // -1.
        scope.dispatch(touch(pointer(4, 8f, 8f, false, true)));
        assertEquals(Unit.INSTANCE, done.value());
        assertEquals(-1, holder.holderValue);
    }

    @Test
    public void dragStartsAtItsOffsetAndLastsUntilItEnds() {
        DragSource source = new DragSource();
        Recorder done = new Recorder();
        // No receiver is passed. The lambda is expected to record the start offset (2, 3) and stay
        // suspended until the source's drag ends.
        assertSame(SUSPENDED, new StartDragLambda(new DragController(source), 2f, 3f, null).invoke(null, done));
        assertEquals(Offsets.pack(2f, 3f), source.startOffset);
        assertFalse(done.resumed);
        source.end();
        assertEquals(Unit.INSTANCE, done.value());
    }

    @Test
    @Config(qualifiers = "land")
    public void aFailedLayoutGestureRestoresTheLayout() {
        TouchLayoutActivity activity = Robolectric.buildActivity(TouchLayoutActivity.class).setup().get();
        PadLayout pad = new PadLayout(1f, 0.1f, 0.1f, 0f, 0.8f);
        TouchLayout before = new TouchLayout(pad, pad, true);
        MutableValue layout = new MutableValue(before);
        MutableValue left = new MutableValue(true);
        Dispatchable scope = new Dispatchable();
        // Node size packs width and height into one long: 200 in the high 32 bits and 100 in the
        // low ones.
        scope.node.size = 200L << 32 | 100L;
        Recorder done = new Recorder();
        // create builds the lambda bound to done and scope, and invokeSuspend runs it up to its
        // first suspension. The test keeps the instance so it can fail it later with resumeWith.
        LayoutAnimationLambda gesture = (LayoutAnimationLambda) new LayoutAnimationLambda(activity, left, layout, null).create(done, scope);
        assertSame(SUSPENDED, gesture.invokeSuspend(Unit.INSTANCE));
        scope.dispatch(touch(pointer(0, 150f, 150f, true, false)));
        // The pointer stays pressed and moves from x = 150 to 120, 30 to the left. The next assert
        // expects this drag to have changed the layout.
        scope.dispatch(touch(pointer(0, 120f, 150f, true, true)));
        assertNotEquals(before, layout.getValue());
        // Resuming with a CancellationException failure must put back the layout held before the
        // drag and pass the failure on to done.
        gesture.resumeWith(ResultKt.createFailure(new CancellationException()));
        assertEquals(before, layout.getValue());
        assertTrue(done.result instanceof Result.Failure);
    }
}
