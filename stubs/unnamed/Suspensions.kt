/*
 * Stand-ins for kotlinx.coroutines entry points that the renamed code calls with a continuation
 * passed by hand (renamed library code), and the two bridges they share.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/** Runs a suspend block on a continuation passed by hand: its value, or COROUTINE_SUSPENDED. */
@Suppress("UNCHECKED_CAST")
fun callSuspend(cont: Continuation<Any?>, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(cont)

/** Suspends on a call that takes a continuation by hand. */
suspend fun awaitCps(call: (Continuation<Any?>) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { call(it) }

/** Calls a suspend function value (a Function2 taking a receiver and a continuation). */
@Suppress("UNCHECKED_CAST")
suspend fun invokeBlock(block: Any?, receiver: Any?): Any? =
    awaitCps { (block as Function2<Any?, Any?, Any?>).invoke(receiver, it) }

/** Frame clock of the animation stand-ins: one frame each 16 ms on the main looper. */
object Frames {
    /** Calls step with the fraction of durationMillis gone, each frame, until it returns false or the fraction is 1. */
    @JvmStatic
    fun run(durationMillis: Long, step: (Float) -> Boolean, cont: Continuation<Any?>): Any? {
        if (durationMillis <= 0) {
            step(1f)
            return Unit
        }
        val handler = Handler(Looper.getMainLooper())
        val start = SystemClock.uptimeMillis()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (cont.context[Job]?.isActive == false) {
                    cont.resumeWith(Result.failure(kotlinx.coroutines.CancellationException("Animation cancelled")))
                    return
                }
                val fraction = ((SystemClock.uptimeMillis() - start).toFloat() / durationMillis).coerceAtMost(1f)
                if (step(fraction) && fraction < 1f) handler.postDelayed(this, 16) else cont.resume(Unit)
            }
        }, 16)
        return COROUTINE_SUSPENDED
    }
}

/** Runs one block at a time, like a mutex; a touch pad's runner also carries its key presses. */
class TaskRunner {
    @JvmField val mutex = Mutex()
    @JvmField val events = kotlinx.coroutines.flow.MutableSharedFlow<Pair<Int, Boolean>>(extraBufferCapacity = 64)

    companion object {
        @JvmStatic
        fun runExclusive(runner: TaskRunner, block: Any?, cont: Continuation<Any?>): Any? =
            callSuspend(cont) { runner.mutex.withLock { invokeBlock(block, runner) } }
    }
}

/** A launched block that keeps its job busy until it is cancelled. */
class LaunchedBlock(@JvmField val kind: Int, @JvmField val completion: Continuation<Any?>?) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, cont: Any?): Any? = callSuspend(cont as Continuation<Any?>) { awaitCancellation() }
}

/** A block that joins its context: it waits until the job of that context ends. */
class JoinBlock(@JvmField val arity: Int, @JvmField val completion: Continuation<Any?>?, @JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, cont: Any?): Any? = callSuspend(cont as Continuation<Any?>) { awaitCancellation() }
}

object SharedFunctions {
    @JvmStatic
    fun withContext(context: CoroutineContext, block: Any?, cont: Continuation<Any?>): Any? =
        callSuspend(cont) { withContext(context) { invokeBlock(block, this) } }
}

object KotlinHelpers {
    @JvmStatic
    fun runInScope(block: Any?, cont: Continuation<Any?>): Any? = callSuspend(cont) { coroutineScope { invokeBlock(block, this) } }
}

object FlowFunctions {
    @JvmStatic
    fun collect(source: FlowSource, collector: ValueCollector, cont: Continuation<Any?>): Any? = source.collect(collector, cont)
}

object CollectionFunctions {
    @JvmStatic
    fun sizeOrDefault(iterable: Iterable<*>): Int = if (iterable is Collection<*>) iterable.size else 10
}

/** Thrown where a call that never returns has returned. */
class NothingValueException : RuntimeException()
