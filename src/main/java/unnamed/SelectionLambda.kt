package unnamed

/**
 * Tracks one pointer for a selection. It records the first press, then follows that pointer id
 * until no pointer is pressed, and finishes with holderValue at -1.
 */
class SelectionLambda(
    @JvmField val holder: SelectionHolder,
    completion: oj?
) : vp0(completion), ex {

    @JvmField
    var label: Byte = 0

    @JvmField
    var receiver: Any? = null

    override fun f(p1: Any?, p2: Any?): Any? {
        return (j(p2 as oj, p1 as Dispatchable) as SelectionLambda).n(
            n71.a
        )
    }

    override fun j(completion: oj, value: Any?): oj {
        val lambda = SelectionLambda(holder, completion)
        lambda.receiver = value
        return lambda
    }

    override fun n(result: Any?): Any? {
        var res = result
        val suspended = lk.COROUTINE_SUSPENDED
        val scope: Dispatchable

        when (label.toInt()) {
            0 -> {
                x20.P(res)
                scope = receiver as Dispatchable
                receiver = scope
                label = 1
                // label is set to 1 before awaiting, so a resume after suspension enters branch 1
                // with the press as its result.
                res = Timing.awaitPress(scope, this, 2)
                if (res === suspended) return suspended

                val change = res as PointerChange
                holder.holderValue = change.id
                holder.position = change.position

                // The scope goes into receiver before each suspension because locals do not
                // survive a resume.
                this.receiver = scope
                label = 2
                res = scope.awaitEvent(ml0.Main, this)
                if (res === suspended) return suspended
            }

            1 -> {
                scope = receiver as Dispatchable
                x20.P(res)
                val change = res as PointerChange
                holder.holderValue = change.id
                holder.position = change.position

                this.receiver = scope
                label = 2
                res = scope.awaitEvent(ml0.Main, this)
                if (res === suspended) return suspended
            }

            2 -> {
                scope = receiver as Dispatchable
                x20.P(res)
            }

            else -> {
                ErrorReporter.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        // Loops until an await actually suspends, so an event returned at once is handled in the
        // same call.
        do {
            val changes = (res as TouchEvent).changes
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

            if (change == null) {
                change = jf.Q(active) as PointerChange?
            }
            
            if (change != null) {
                holder.holderValue = change.id
                holder.position = change.position
            }
            
            // This check comes after the update, so an empty pressed list always ends with -1,
            // whatever the fallback returned.
            if (active.isEmpty()) {
                holder.holderValue = -1L
                return n71.a
            }

            this.receiver = scope
            label = 2
            res = scope.awaitEvent(ml0.Main, this)
        } while (res !== suspended)

        return suspended
    }
}
