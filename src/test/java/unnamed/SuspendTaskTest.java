/*
 * Tests SuspendTask, a single class whose last constructor byte picks which suspending job it
 * runs. The one or two inputs given before null and that byte are what the job works on. Each test
 * builds the inputs for one kind, starts it through invoke (usually via start, which insists that
 * it suspends) or through create and resumeWith. It then drives whatever the job waits on: a flow
 * emission, a channel receive, a gate, frames, a continuation the test keeps, or a cancelled job.
 * Last, it checks the result recorded in the Recorder along with the side effect on the inputs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static unnamed.Completions.SUSPENDED;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.Completions.Gate;
import unnamed.Completions.Recorder;

@RunWith(RobolectricTestRunner.class)
public class SuspendTaskTest {
    /**
     * Passed as the invoke argument for kinds whose receiver only needs to be some CoroutineScope.
     * Its lifetime is never tied to the test.
     */
    private static final CoroutineScope SCOPE = GlobalScope.INSTANCE;

    /** Starts the task through invoke; it must suspend. */
    private static Recorder start(SuspendTask task, Object value) {
        // The returned Recorder lets a test read the task's result once it has driven the task to
        // completion.
        Recorder done = new Recorder();
        assertSame(SUSPENDED, task.invoke(value, done));
        assertFalse(done.resumed);
        return done;
    }

    private static MutableSharedFlow<Object> hotFlow() {
        // Replay 0 and one extra buffer slot. A value tried before anyone subscribes is dropped,
        // so a test must start the task (which subscribes) before it calls tryEmit. The slot lets
        // tryEmit succeed without suspending once the task collects.
        return SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.SUSPEND);
    }

    @Test
    public void interactionsReachTheSink() {
        // Kind 0 gets a start interaction and kind 1 a stop interaction; the byte below is chosen
        // from the interaction's class.
        for (Object interaction : new Object[] {new StartInteraction(), new StopInteraction(new StartInteraction())}) {
            InteractionSink sink = new InteractionSink();
            Gate gate = new Gate();
            // The sink's flow is collected into the gate before the task runs, so the interaction
            // the task sends lands at index 0.
            new FlowSource(sink.interactions).collect(gate, new Recorder());
            // These kinds are expected to finish without suspending, so invoke itself returns
            // Unit.
            assertEquals(Unit.INSTANCE, new SuspendTask(sink, interaction, null, (byte) (interaction instanceof StartInteraction ? 0 : 1)).invoke(SCOPE, new Recorder()));
            assertSame(interaction, gate.values.get(0));
        }
    }

    @Test
    public void collectingKindsHandOnEachValueUntilTheFlowEnds() {
        TargetState target = new TargetState();
        StateCollector collector = new StateCollector();
        List<Object> handled = new ArrayList<>();
        // Each row holds a kind and the receiver of its collected value. The value emitted is the
        // kind number itself, so the asserts below expect 2 in target, 3 in collector and [14] in
        // handled.
        Object[][] kinds = {{2, target}, {3, collector}, {14, (EventTarget) handled::add}};
        for (Object[] kind : kinds) {
            MutableSharedFlow<Object> flow = hotFlow();
            // take(flow, 1) makes the source end after one value, and that end is what lets the
            // task complete.
            Object source = kind[0].equals(2) ? new SourceFlow(FlowKt.take(flow, 1))
                : kind[0].equals(3) ? new StateSource(FlowKt.take(flow, 1)) : new EventFlow(FlowKt.take(flow, 1));
            Recorder done = start(new SuspendTask(source, kind[1], null, ((Integer) kind[0]).byteValue()), SCOPE);
            // Emitted only after start has subscribed the task; with no replay, an earlier tryEmit
            // would be lost.
            flow.tryEmit(kind[0]);
            assertEquals(Unit.INSTANCE, done.value());
        }
        assertEquals(2, target.value);
        assertEquals(3, collector.value);
        assertEquals(List.of(14), handled);
    }

    @Test
    public void collectedValuesAreSentOnTheChannel() throws Exception {
        // Capacity 0 makes a rendezvous channel: each send suspends until a receive takes it. So
        // the task cannot finish after "a" and is only done once "b" has been received.
        Channel<Object> channel = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        Recorder done = start(new SuspendTask(new FlowSource(FlowKt.flowOf("a", "b")), null, (byte) 4), new ChannelProducer(channel));
        assertEquals("a", channel.receive(new Recorder()));
        assertFalse(done.resumed);
        assertEquals("b", channel.receive(new Recorder()));
        assertEquals(Unit.INSTANCE, done.value());
    }

    @Test
    public void flowValuesGoToTheGivenCollector() {
        Gate gate = new Gate();
        // Kind 5 collects the flow into the gate given as the invoke argument. The gate holds the
        // task suspended until open() is called.
        Recorder done = start(new SuspendTask(new FlowSource(FlowKt.flowOf("a")), null, (byte) 5), gate);
        gate.open();
        assertEquals(Unit.INSTANCE, done.value());
        assertEquals(List.of("a"), gate.values);
    }

    @Test
    public void valueIsEmittedToTheCollector() {
        Gate gate = new Gate();
        // Kind 17 emits the invoke argument itself. The gate records "v" at once but keeps the
        // task suspended until it is opened.
        Recorder done = start(new SuspendTask(gate, null, (byte) 17), "v");
        assertEquals(List.of("v"), gate.values);
        gate.open();
        assertEquals(Unit.INSTANCE, done.value());
    }

    @Test
    public void sheetSlidesBackThenHidesAndCallsBack() {
        // The sheet's offset starts at 120 with a 100 duration. The task is expected to animate it
        // to 0, then set the visibility state to false, then run the callback.
        OffsetAnimator animator = new OffsetAnimator(120f, 100);
        MutableValue visible = new MutableValue(true);
        boolean[] called = {false};
        Recorder done = start(new SuspendTask(new SheetState(animator, new SheetVisibility(visible)), (Runnable) () -> called[0] = true, null, (byte) 6), SCOPE);
        Completions.frames(200);
        assertEquals(Unit.INSTANCE, done.value());
        assertEquals(0f, animator.offset, 0f);
        assertEquals(false, visible.getValue());
        assertTrue(called[0]);
    }

    @Test
    public void cancelledCollectorLeavesItsHotFlow() {
        SharedEventFlow flow = new SharedEventFlow();
        List<Object> handled = new ArrayList<>();
        CompletableJob job = JobKt.Job(null);
        // The Recorder is given job, so cancelling job cancels the task that has this Recorder as
        // its completion.
        Recorder done = new Recorder(job);
        assertSame(SUSPENDED, new SuspendTask(flow, (EventHandler) handled::add, null, (byte) 7).invoke(SCOPE, done));
        // The handler is expected to receive the value while the task keeps collecting.
        flow.shared.tryEmit("e");
        assertEquals(List.of("e"), handled);
        job.cancel(null);
        assertThrows(CancellationException.class, done::value);
        // After cancellation the task must have unsubscribed, leaving the shared flow with no
        // subscribers.
        assertEquals(0, (int) flow.shared.getSubscriptionCount().getValue());
    }

    @Test
    public void scrollRunsItsBlockOnTheController() {
        ScrollController controller = new ScrollController();
        // The block is called with the controller as its receiver. It dispatches (3, 4), which the
        // final assert reads back from the controller.
        kotlin.jvm.functions.Function2<Object, Object, Object> block =
            (scope, cont) -> ((ScrollController) scope).dispatchScroll(Offsets.pack(3f, 4f), false, (Continuation<Object>) cont);
        assertEquals(Unit.INSTANCE, new SuspendTask(new ScrollableHolder(controller), block, null, (byte) 8).invoke(SCOPE, new Recorder()));
        assertEquals(Offsets.pack(3f, 4f), controller.offset);
    }

    @Test
    public void actionRunsWithAJobThatEndsWithIt() {
        CompletableJob parent = JobKt.Job(null);
        Continuation<?>[] action = {null};
        // The action keeps its continuation and suspends, so the test decides when and with what
        // the task resumes.
        SuspendAction suspending = cont -> {
            action[0] = cont;
            return SUSPENDED;
        };
        // The scope joins the unconfined dispatcher to parent. While the action is pending, parent
        // is expected to have exactly one child job, which must be gone once the action completes.
        Recorder done = start(new SuspendTask(suspending, null, (byte) 9), CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined().plus(parent)));
        assertEquals(1, SequencesKt.count(parent.getChildren()));
        ((Continuation<Object>) action[0]).resumeWith("r");
        assertEquals("r", done.value());
        assertEquals(0, SequencesKt.count(parent.getChildren()));
    }

    @Test
    public void dialogShowsUntilDismissed() {
        DialogHost host = new DialogHost(new DialogController());
        Recorder done = start(new SuspendTask(host, null, (byte) 10), SCOPE);
        // The dialog's showing state must be true while the task waits and the task must complete
        // once the host is dismissed.
        assertEquals(true, host.showing.getValue());
        host.dismiss();
        assertEquals(Unit.INSTANCE, done.value());
    }

    @Test
    public void reversedScrollRequestDispatchesTheNegatedOffset() {
        ScrollController controller = new ScrollController();
        Recorder done = new Recorder();
        SuspendTask task = new SuspendTask(new ScrollRequest(true, Offsets.pack(10f, 20f)), new ScrollNode(controller), null, (byte) 11);
        // This kind is started through create and resumeWith rather than invoke. It is expected to
        // finish at once, so done is already set.
        task.create(done, SCOPE).resumeWith(Unit.INSTANCE);
        assertEquals(Unit.INSTANCE, done.value());
        // A reversed request for (10, 20) is expected to dispatch its negation, (-10, -20), to the
        // controller.
        assertEquals(Offsets.pack(-10f, -20f), controller.offset);
    }

    @Test
    public void pagerScrollIsInProgressWhileItsBlockRuns() {
        PagerScrollState state = new PagerScrollState(new TaskRunner(), "scope");
        Continuation<?>[] block = {null};
        // The block checks that it receives the state's "scope" as its receiver. It then suspends
        // with its continuation kept, so the test can observe the state while the block runs.
        ScrollBlock scroll = (scope, cont) -> {
            assertEquals("scope", scope);
            block[0] = cont;
            return SUSPENDED;
        };
        Recorder done = start(new SuspendTask(state, scroll, null, (byte) 13), SCOPE);
        assertEquals(true, state.scrollInProgress.getValue());
        ((Continuation<Object>) block[0]).resumeWith(Unit.INSTANCE);
        assertEquals(Unit.INSTANCE, done.value());
        // scrollInProgress must go back to false once the block completes.
        assertEquals(false, state.scrollInProgress.getValue());
    }

    @Test
    public void animatableSettlesAtZero() {
        FloatAnimatable animatable = new FloatAnimatable(5f);
        // Kind 15 is expected to animate the value from 5 to 0 using the 100 duration of the spec.
        Recorder done = start(new SuspendTask(new AnimationHolder(animatable), new AnimSpec(100), null, (byte) 15), SCOPE);
        Completions.frames(200);
        assertEquals(Unit.INSTANCE, done.value());
        assertEquals(0f, animatable.value, 0f);
    }

    @Test
    public void composerTagIsReleasedWhenItsEffectsEnd() {
        CompletableJob effects = JobKt.Job(null);
        ViewComposer composer = new ViewComposer(effects);
        View view = new View(RuntimeEnvironment.getApplication());
        // The composer is stored on the view under this tag id. The task is expected to leave it
        // there while the composer's effects job is active.
        view.setTag(2131230785, composer);
        Recorder done = start(new SuspendTask(composer, view, null, (byte) 18), SCOPE);
        assertSame(composer, view.getTag(2131230785));
        // Cancelling the effects job must fail the task with a CancellationException and clear the
        // tag to null.
        effects.cancel(null);
        assertThrows(CancellationException.class, done::value);
        assertNull(view.getTag(2131230785));
    }
}
