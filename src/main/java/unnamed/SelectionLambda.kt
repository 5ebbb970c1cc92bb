/*
 * Tracks one pointer for a SelectionHolder on a pointer-input scope. It waits for a press and
 * writes that pointer's id and position into the holder. Then, on each Main-pass event, it follows
 * the same pointer, or another pressed one if that pointer has lifted. When no pointer is pressed,
 * the holder's id is set to -1 and the lambda returns Unit. label holds the step: 0 before the
 * press, 1 resuming with the press, and 2 resuming with an event.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class SelectionLambda(
    @JvmField val holder: SelectionHolder,
    completion: Continuation<Any?>?
) : RestrictedSuspendLambda(completion), Function2<Any?, Any?, Any?> {

    @JvmField
    var label: Byte = 0

    /**
     * The scope given to create, stored again before each suspension so resumed calls can read it.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * p1 is the scope and p2 the continuation; a new instance is created and run at once.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p2 as Continuation<Any?>, p1 as Dispatchable) as SelectionLambda).invokeSuspend(
            Unit
        )
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        val lambda = SelectionLambda(holder, completion)
        lambda.receiver = value
        return lambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        var res = result
        val suspended = COROUTINE_SUSPENDED
        val scope: Dispatchable

        when (label.toInt()) {
            0 -> {
                ResultChecks.throwOnFailure(res)
                scope = receiver as Dispatchable
                receiver = scope
                label = 1
                // label is set to 1 first, so if the wait suspends, the resume enters branch 1
                // with the press as its result.
                res = Timing.awaitPress(scope, this, 2)
                if (res === suspended) return suspended

                val change = res as PointerChange
                // The pressed pointer's id becomes the one to follow in later events.
                holder.holderValue = change.id
                holder.position = change.position

                this.receiver = scope
                label = 2
                res = scope.awaitEvent(PointerEventPass.Main, this)
                if (res === suspended) return suspended
            }

            // Resumed press: these are the same steps branch 0 takes after its wait returns
            // directly.
            1 -> {
                scope = receiver as Dispatchable
                ResultChecks.throwOnFailure(res)
                val change = res as PointerChange
                holder.holderValue = change.id
                holder.position = change.position

                this.receiver = scope
                label = 2
                res = scope.awaitEvent(PointerEventPass.Main, this)
                if (res === suspended) return suspended
            }

            // An event delivered on resume goes straight to the loop below.
            2 -> {
                scope = receiver as Dispatchable
                ResultChecks.throwOnFailure(res)
            }

            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        do {
            val changes = (res as TouchEvent).changes
            // Only pressed pointers can be followed; lifted ones are dropped here.
            val active = ArrayList<PointerChange>(changes.size)
            
            var i = 0
            val size = changes.size
            while (i < size) {
                val item = changes[i] as PointerChange
                if (item.pressed) {
                    active.add(item)
                }
                i++
            }

            // Keep following the tracked pointer, otherwise fall back to another pressed one
            var found: PointerChange? = null
            for (item in active) {
                if (item.id == holder.holderValue) {
                    found = item
                    break
                }
            }
            var change: PointerChange? = found

            // For example, if tracked id 4 has lifted while id 7 is still pressed, 7 becomes the
            // tracked id and its position is recorded.
            if (change == null) {
                change = active.firstOrNull()
            }
            
            if (change != null) {
                holder.holderValue = change.id
                holder.position = change.position
            }
            
            // With no pressed pointer, the position keeps its last value and only the id is
            // cleared.
            if (active.isEmpty()) {
                holder.holderValue = -1L
                return Unit
            }

            this.receiver = scope
            label = 2
            // A suspension leaves the loop and returns COROUTINE_SUSPENDED; the resume comes back
            // through branch 2.
            res = scope.awaitEvent(PointerEventPass.Main, this)
        } while (res !== suspended)

        return suspended
    }
}
