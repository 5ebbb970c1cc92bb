/*
 * Starts a drag on the DragController's drag source from (startX, startY) as a two-argument
 * suspend lambda that completes with Unit. Each invoke builds a new instance through create and
 * runs it at once. label is false on the first run and true when resuming after startDrag
 * suspended.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class StartDragLambda(
    @JvmField val dragController: DragController,
    @JvmField val startX: Float,
    @JvmField val startY: Float,
    completion: Continuation<Any?>?
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * False on first entry; set to true just before startDrag so a resume goes down the first
     * branch.
     */
    @JvmField
    var label = false

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope?
        return (create(p2 as Continuation<Any?>, scope) as StartDragLambda).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return StartDragLambda(dragController, startX, startY, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        if (label) {
            if (!label) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // On resume the result is only checked; a failure is rethrown, otherwise Unit is
            // returned.
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            
            // Pack both coordinates into a single offset value
            val offset = (java.lang.Float.floatToRawIntBits(startX).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(startY).toLong() and 0xFFFFFFFFL)
            
            // label is set before startDrag, so a resume after suspension takes the first branch
            // and returns Unit.
            this.label = true
            if (DragSource.startDrag(dragController.dragSource, offset, this) === suspended) {
                return suspended
            }
        }
        // Reached directly when startDrag finishes without suspending, or after a successful
        // resume.
        return Unit
    }
}
