/*
 * Stand-ins for kotlinx.coroutines flows and Compose's interaction source (renamed library code),
 * each handing on to kotlinx.coroutines.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.coroutines.Continuation

interface ValueCollector {
    fun emit(value: Any?, cont: Continuation<Any?>): Any?
}

open class FlowSource(@JvmField val flow: Flow<Any?>) {
    /** Collects the flow, handing each value to the collector. */
    fun collect(collector: ValueCollector?, cont: Continuation<Any?>): Any? =
        callSuspend(cont) { flow.collect { value -> awaitCps { collector!!.emit(value, it) } } }
}

class SourceFlow(flow: Flow<Any?>) : FlowSource(flow)

class StateSource(flow: Flow<Any?>) : FlowSource(flow)

class EventFlow(flow: Flow<Any?>) : FlowSource(flow)

/** A flow that never completes. */
open class HotFlow(@JvmField val shared: MutableSharedFlow<Any?>) : FlowSource(shared)

class SharedEventFlow : HotFlow(MutableSharedFlow(extraBufferCapacity = 16))

/** The sending side of a channel. */
class ChannelProducer(@JvmField val channel: Channel<Any?>) {
    fun send(value: Any?, cont: Continuation<Any?>): Any? = callSuspend(cont) { channel.send(value) }
}

class ChannelCollector(@JvmField val scope: ChannelProducer?) : ValueCollector {
    override fun emit(value: Any?, cont: Continuation<Any?>): Any? = scope!!.send(value, cont)
}

class TargetState {
    @JvmField var value: Any? = null
}

/** Keeps the last value it was given. */
open class StateCollector : ValueCollector {
    @JvmField var value: Any? = null

    override fun emit(value: Any?, cont: Continuation<Any?>): Any? {
        this.value = value
        return Unit
    }
}

/** Kind 4 writes each value into its TargetState. */
class CollectorLambda(@JvmField val target: Any?, @JvmField val kind: Int) : ValueCollector {
    override fun emit(value: Any?, cont: Continuation<Any?>): Any? {
        (target as TargetState).value = value
        return Unit
    }
}

fun interface EventHandler {
    fun handle(event: Any?)
}

fun interface EventTarget {
    fun handle(event: Any?)
}

/** Kind 1 hands each value to an EventTarget, kind 2 to an EventHandler. */
class HandlerCollector(@JvmField val target: Any?, @JvmField val kind: Int) : ValueCollector {
    override fun emit(value: Any?, cont: Continuation<Any?>): Any? {
        if (kind == 1) (target as EventTarget).handle(value) else (target as EventHandler).handle(value)
        return Unit
    }
}

class StartInteraction

class StopInteraction(@JvmField val start: StartInteraction)

/** Emits interactions to whoever collects them; an emit suspends while the buffer is full. */
class InteractionSink {
    @JvmField val interactions = MutableSharedFlow<Any?>(extraBufferCapacity = 16)

    fun emit(interaction: Any?, cont: Continuation<Any?>): Any? = callSuspend(cont) { interactions.emit(interaction) }
}
