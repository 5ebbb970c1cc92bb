/*
 * Stand-ins for Kotlin's suspend lambda bases (renamed library code): each resume runs
 * invokeSuspend again with the result, and the final value or failure goes on to the completion.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class SuspendLambdaBase(@JvmField val arity: Int, @JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    /** Runs the block from its last suspension; result is the raw value, or a failure ResultChecks rethrows. */
    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        var current = this
        var outcome = result
        while (true) {
            val next = current.completion
            outcome = try {
                val value = current.invokeSuspend(outcome.exceptionOrNull()?.let { ResultChecks.failureOf(it) } ?: outcome.getOrNull())
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (thrown: Throwable) {
                Result.failure(thrown)
            }
            if (next is SuspendLambdaBase) {
                current = next
            } else {
                next?.resumeWith(outcome)
                return
            }
        }
    }
}

/** The restricted kind, which runs without a context. */
abstract class RestrictedSuspendLambda(completion: Continuation<Any?>?) : SuspendLambdaBase(2, completion) {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
