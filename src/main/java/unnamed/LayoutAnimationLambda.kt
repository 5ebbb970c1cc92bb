/*
 * Waits for a press and then turns each following touch event into pan, zoom and rotation for one
 * side's PadLayout in targetStateHolder. label holds the step: 0 before the press, 1 resuming with
 * the press, and 2 resuming with a move event. savedState, wasActive and retries carry the locals
 * across each suspension. The layout in place at the press is written back if the gesture throws
 * while retries is 0. When every pointer is up, retries is set to 1 first, so the edited layout
 * stays. activity.composition supplies the pad size; when it gives no layout, events are still
 * consumed but the layout is unchanged.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import io.github.talronor.opencmr2.TouchLayoutActivity

/**
 * Handles drag, pinch and rotate for one side's PadLayout. The side is fixed by where the first
 * press lands.
 */
class LayoutAnimationLambda(
    @JvmField val activity: TouchLayoutActivity,
    @JvmField val wasActiveState: MutableValue,
    @JvmField val targetStateHolder: MutableValue,
    completion: Continuation<Any?>?
) : RestrictedSuspendLambda(completion), Function2<Any?, Any?, Any?> {

    /**
     * 0 before the press, 1 resuming with the press, 2 resuming with an event; any other value is
     * rejected.
     */
    @JvmField
    var label: Byte = 0

    @JvmField
    var receiver: Any? = null
    
    /**
     * Layout captured when the press landed; it is written back if the gesture fails.
     */
    @JvmField
    var savedState: TouchLayout? = null
    
    /**
     * 1 when the press landed left of the scope's horizontal centre, otherwise 0; it chooses the
     * left or right pad for the whole gesture.
     */
    @JvmField
    var wasActive = 0
    
    /**
     * Stays 0 while the gesture runs and becomes 1 once no pointer is pressed, which turns off the
     * restore.
     */
    @JvmField
    var retries = 0

    /**
     * p1 is the scope and p2 the continuation; a new instance is created and run at once.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p2 as Continuation<Any?>, p1 as Dispatchable) as LayoutAnimationLambda).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        val lambda = LayoutAnimationLambda(activity, wasActiveState, targetStateHolder, completion)
        lambda.receiver = value
        return lambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        val scope = receiver as Dispatchable
        val state = label
        val target = targetStateHolder
        val suspended = COROUTINE_SUSPENDED
        
        var retries: Int
        var saved: TouchLayout?
        var wasActive: Int
        var event: Any? = null
        var hasEvent: Int

        // At label 2 the result is the awaited event; a failed resume restores the saved layout
        // while retries is 0, then rethrows.
        if (state.toInt() == 2) {
            retries = this.retries
            wasActive = this.wasActive
            saved = savedState
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                if (retries == 0) {
                    target.value = saved
                }
                throw e
            }
            event = result
            hasEvent = 1
        } else {
            val down: Any?
            when (state.toInt()) {
                0 -> {
                    ResultChecks.throwOnFailure(result)
                    this.receiver = scope
                    label = 1
                    // label is set to 1 first, so if the wait suspends, the resume reaches branch
                    // 1 with the press as its result.
                    down = Timing.awaitPress(scope, this, 3)
                    if (down === suspended) return suspended
                }
                1 -> {
                    ResultChecks.throwOnFailure(result)
                    down = result
                }
                else -> {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }

            val change = down as PointerChange
            // Remember whether the gesture started on the left half of the screen
            wasActive = if (java.lang.Float.intBitsToFloat((change.position shr 32).toInt()) < (scope.node.size shr 32).toInt() / 2.0f) 1 else 0
            wasActiveState.value = wasActive != 0
            change.consume()
            // Snapshot taken before any edit; this is the value written back on failure.
            saved = target.value as TouchLayout?
            retries = 0
            hasEvent = 0
        }

        // hasEvent 0 means an event must still be awaited; 1 means event already holds one, either
        // from the label 2 resume or from the await just done.
        try {
            while (true) {
                if (hasEvent == 0) {
                    // Every local is copied to a field before the await, so the label 2 resume can
                    // rebuild them.
                    this.receiver = scope
                    this.savedState = saved
                    this.wasActive = wasActive
                    this.retries = retries
                    this.label = 2
                    event = scope.awaitEvent(PointerEventPass.Main, this)
                    if (event === suspended) return suspended
                    hasEvent = 1
                    continue
                }
                
                val touch = event as TouchEvent
                
                val composition = activity.composition
                val layout: PadBounds? = composition?.computeLayout(wasActive != 0)
                
                if (layout != null) {
                    // The two centroid calls, with true and false, give the points whose
                    // difference is the pan; an unspecified centroid yields no pan.
                    val centroid = TransformGestures.calculateCentroid(touch, true)
                    // 9205357640488583168L marks an unspecified offset
                    val delta = if (Offsets.equal(centroid, 9205357640488583168L)) {
                         0L
                    } else {
                         Offsets.subtract(centroid, TransformGestures.calculateCentroid(touch, false))
                    }
                    
                    val value = target.value as TouchLayout
                    val bounds: PadLayout = if (wasActive != 0) value.left else value.right
                    
                    val direction = if (wasActive != 0) 1 else 0
                    
                    // delta carries x in its high 32 bits and y in its low 32 bits, each as float
                    // bits.
                    val dx = java.lang.Float.intBitsToFloat((delta shr 32).toInt())
                    val dy = java.lang.Float.intBitsToFloat((delta and 0xFFFFFFFFL).toInt())
                    
                    val currentSize = TransformGestures.calculateCentroidSize(touch, true)
                    val previousSize = TransformGestures.calculateCentroidSize(touch, false)
                    
                    // A zero size on either side gives zoom 1 and avoids dividing by zero; for
                    // example, sizes 120 and 100 give 1.2.
                    val zoom = if (currentSize == 0.0f || previousSize == 0.0f) 1.0f else currentSize / previousSize
                    
                    val rotation = TransformGestures.calculateRotation(touch)
                    
                    val scaled = bounds.scale * zoom
                    
                    val offsetX = bounds.horizontalBias
                    val width = layout.width
                    // The drag is divided by the pad width and inverted for the right pad; for
                    // example, dx 54 on width 540 adds 0.1 on the left side and subtracts 0.1 on
                    // the right.
                    val newX = offsetX + (if (width > 0) ((dx * (if (direction != 0) 1 else -1)) / width) else 0.0f)
                    
                    val offsetY = bounds.verticalBias
                    val height = layout.height
                    // dy is subtracted, so moving up (negative dy) raises verticalBias; a height
                    // that is not positive gives no change.
                    val newY = offsetY - (if (height > 0) (dy / height) else 0.0f)
                    
                    val newRotation = bounds.dialRotation + rotation
                    
                    // normalized() runs after all four edits, so any limits it applies act on the
                    // combined result.
                    val updated = bounds.copy(scale = scaled, horizontalBias = newX, verticalBias = newY, dialRotation = newRotation).normalized()
                    
                    // The edit is applied to the current layout, not to saved, so changes build up
                    // across events.
                    target.value = (target.value as TouchLayout).withBounds(wasActive != 0, updated)
                }
                
                for (item in touch.changes) {
                    (item as PointerChange).consume()
                }
                
                // An empty change list also counts as no pointer pressed, which ends the gesture.
                var anyPressed = false
                val changes = touch.changes
                if (changes.isNotEmpty()) {
                    for (item in changes) {
                        if ((item as PointerChange).pressed) {
                            anyPressed = true
                            break
                        }
                    }
                }
                
                if (!anyPressed) {
                    // Setting retries before the check below makes a normal end keep the edited
                    // layout instead of restoring saved.
                    retries = 1
                }
                if (!anyPressed) {
                    if (retries == 0) {
                        target.value = saved
                    }
                    return Unit
                }
                // Some pointer is still down, so the loop awaits the next event.
                hasEvent = 0
            }
        } catch (e: Throwable) {
            // Restore the saved layout when the gesture did not finish normally
            if (retries == 0) {
                target.value = saved
            }
            throw e
        }
    }
}
