/*
 * Runs one animation for an AnimationRunner as a one-argument suspend lambda and reports how it
 * ended. On first entry it sets the runner's shared animation state from initialValue and the
 * spec's target, and marks the runner as running. It then builds an AnimState from that state and
 * passes it, a BoundsFlag and an AnimationCallback to Animations.runAnimation. If that call
 * suspends, the state and flag stay in fields so the resumed call can finish the work. Both normal
 * completion and cancellation clear the runner's velocity, frame time and running flag, and normal
 * completion returns an AnimationResult whose reason comes from the flag.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import java.util.concurrent.CancellationException

class AnimationRunLambda(
    @JvmField val owner: AnimationRunner,
    @JvmField val initialValue: Any?,
    @JvmField val spec: TargetValue,
    @JvmField val timeoutMillis: Long,
    completion: Continuation<Any?>?
) : SuspendLambdaBase(1, completion), Function1<Any?, Any?> {

    /**
     * False until runAnimation has been started; when it is true, the call is a resume after
     * runAnimation suspended.
     */
    @JvmField
    var label = false

    /**
     * The AnimState being driven, kept across a suspension so the resumed call can return it in
     * the AnimationResult.
     */
    @JvmField
    var animatable: AnimState? = null

    /**
     * Kept across a suspension; after completion its reached value picks BoundReached over
     * Finished.
     */
    @JvmField
    var boundsFlag: BoundsFlag? = null

    /**
     * Builds a new instance with the given continuation and starts it at once, so each call runs
     * with its own fields.
     */
    override fun invoke(p1: Any?): Any? {
        val completion = p1 as Continuation<Any?>?
        return AnimationRunLambda(owner, initialValue, spec, timeoutMillis, completion).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val spec = this.spec
        val label = this.label
        val owner = this.owner
        var error: CancellationException? = null
        var flag: BoundsFlag? = null
        var state: AnimState? = null
        
        if (label) {
            if (!label) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            flag = this.boundsFlag
            state = this.animatable
            // A failed resume is rethrown here; a CancellationException is held so the runner
            // cleanup below runs before it is passed on.
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: CancellationException) {
                error = e
            }
        } else {
            ResultChecks.throwOnFailure(result)
            var outcome: Any? = null
            try {
                // The converted initialValue becomes the runner's velocity before the snapshot
                // below is taken, so the new AnimState starts from it.
                owner.animationState.velocityVector = owner.converter.vectorOf(initialValue)
                val target = spec.target
                owner.targetState.value = target
                owner.running.value = java.lang.Boolean.TRUE

                val current = owner.animationState
                val value = current.valueState.value
                val velocity = VectorUtils.copy(current.velocityVector)
                val lastFrame = current.lastFrameTime
                val running = current.isRunning

                // The fifth argument is Long.MIN_VALUE, the same value both cleanup paths write
                // back to lastFrameTime.
                state = AnimState(current.typeConverter, value, velocity, lastFrame, Long.MIN_VALUE, running)
                flag = BoundsFlag()

                val time = this.timeoutMillis
                val callback = AnimationCallback(owner, state, flag, 1.toByte())

                // The fields and label are set before runAnimation because a suspended call comes
                // back through invokeSuspend and reads them in the first branch.
                this.animatable = state
                this.boundsFlag = flag
                this.label = true

                outcome = Animations.runAnimation(state, spec, time, callback, this)
            } catch (e: CancellationException) {
                error = e
            }
            if (error == null) {
                val suspended = COROUTINE_SUSPENDED
                // Only a suspension returns early; a direct result falls through to the completion
                // block.
                if (outcome === suspended) {
                    return suspended
                }
            }
        }

        if (error == null) {
            try {
                val reason = if (flag!!.reached) EndReason.BoundReached else EndReason.Finished
                val current = owner.animationState
                // Clearing velocity, frame time and running leaves the runner idle for the next
                // animation.
                current.velocityVector.reset()
                current.lastFrameTime = Long.MIN_VALUE
                owner.running.value = java.lang.Boolean.FALSE
                return AnimationResult(state!!, reason)
            } catch (e: CancellationException) {
                error = e
            }
        }

        // Reset the running state before passing the cancellation on
        val current = owner.animationState
        current.velocityVector.reset()
        current.lastFrameTime = Long.MIN_VALUE
        owner.running.value = java.lang.Boolean.FALSE
        throw error!!
    }
}
