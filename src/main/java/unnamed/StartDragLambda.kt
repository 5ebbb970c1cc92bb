package unnamed

class StartDragLambda(
    @JvmField val dragController: DragController,
    @JvmField val startX: Float,
    @JvmField val startY: Float,
    completion: oj?
) : j11(2, completion), ex {

    @JvmField
    var label = false

    override fun f(p1: Any?, p2: Any?): Any? {
        val scope = p1 as kk?
        return (j(p2 as oj, scope) as StartDragLambda).n(n71.a)
    }

    override fun j(completion: oj, value: Any?): oj {
        return StartDragLambda(dragController, startX, startY, completion)
    }

    override fun n(result: Any?): Any? {
        val suspended = lk.COROUTINE_SUSPENDED
        if (label) {
            if (!label) {
                ErrorReporter.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            x20.P(result)
        } else {
            x20.P(result)
            
            // Pack both coordinates into a single offset value
            val offset = (java.lang.Float.floatToRawIntBits(startX).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(startY).toLong() and 0xFFFFFFFFL)
            
            // label is set before startDrag, so a resume after suspension takes the first branch
            // and returns n71.a.
            this.label = true
            if (DragSource.startDrag(dragController.dragSource, offset, this) === suspended) {
                return suspended
            }
        }
        return n71.a
    }
}
