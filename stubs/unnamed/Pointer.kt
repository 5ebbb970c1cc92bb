/*
 * Stand-ins for Compose's pointer input scope and gesture helpers (renamed library code). A
 * Dispatchable is fed real MotionEvents and resumes the block waiting for the next event.
 */
package unnamed

import android.view.MotionEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.math.atan2
import kotlin.math.hypot

enum class PointerEventPass { Initial, Main, Final }

/** Packed offsets: x in the high 32 bits, y in the low 32, as float bits. */
object Offsets {
    const val UNSPECIFIED = 9205357640488583168L

    @JvmStatic fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
    @JvmStatic fun x(offset: Long): Float = Float.fromBits((offset shr 32).toInt())
    @JvmStatic fun y(offset: Long): Float = Float.fromBits(offset.toInt())
    @JvmStatic fun equal(first: Long, second: Long): Boolean = first == second
    @JvmStatic fun subtract(first: Long, second: Long): Long = pack(x(first) - x(second), y(first) - y(second))
}

/** The layout node a pointer scope belongs to; size packs width and height as ints. */
class PointerNode {
    @JvmField var size: Long = 0
}

class PointerChange(
    @JvmField val id: Long,
    @JvmField val position: Long,
    @JvmField val pressed: Boolean,
    @JvmField val previousPosition: Long,
    @JvmField val previousPressed: Boolean,
) {
    @JvmField var consumed = false

    fun consume() {
        consumed = true
    }
}

class TouchEvent(@JvmField val changes: List<PointerChange>)

class Dispatchable {
    @JvmField val node = PointerNode()
    private var waiter: Continuation<Any?>? = null
    private val lastPositions = HashMap<Long, Long>()

    fun awaitEvent(pass: PointerEventPass, cont: Continuation<Any?>): Any? {
        waiter = cont
        return COROUTINE_SUSPENDED
    }

    /** Hands the event to the block waiting for one; false when none waits. */
    fun dispatch(event: TouchEvent): Boolean {
        val cont = waiter ?: return false
        waiter = null
        cont.resume(event)
        return true
    }

    fun dispatch(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val changes = ArrayList<PointerChange>(event.pointerCount)
        for (index in 0 until event.pointerCount) {
            val id = event.getPointerId(index).toLong()
            val position = Offsets.pack(event.getX(index), event.getY(index))
            val lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
                (action == MotionEvent.ACTION_POINTER_UP && index == event.actionIndex)
            val previous = lastPositions[id]
            changes.add(PointerChange(id, position, !lifted, previous ?: position, previous != null))
            if (lifted) lastPositions.remove(id) else lastPositions[id] = position
        }
        return dispatch(TouchEvent(changes))
    }
}

object Timing {
    /** Waits for an event where every pointer went down; bit 0 of mask keeps requireUnconsumed at its default, true. */
    @JvmStatic
    fun awaitPress(scope: Dispatchable, cont: Continuation<Any?>, mask: Int): Any? = callSuspend(cont) {
        val requireUnconsumed = mask and 1 != 0
        var event: TouchEvent
        do {
            event = awaitCps { scope.awaitEvent(PointerEventPass.Main, it) } as TouchEvent
        } while (!event.changes.all { it.pressed && !it.previousPressed && !(requireUnconsumed && it.consumed) })
        event.changes[0]
    }
}

/** Gesture helpers over the pointers that are pressed now and were pressed before, at their current or previous positions. */
object TransformGestures {
    private fun pressed(event: TouchEvent, current: Boolean) =
        event.changes.filter { it.pressed && it.previousPressed }.map { if (current) it.position else it.previousPosition }

    /** The centroid, or Offsets.UNSPECIFIED when no pointer is pressed both now and before. */
    @JvmStatic
    fun calculateCentroid(event: TouchEvent, current: Boolean): Long {
        val positions = pressed(event, current)
        if (positions.isEmpty()) return Offsets.UNSPECIFIED
        return Offsets.pack(positions.map { Offsets.x(it) }.average().toFloat(), positions.map { Offsets.y(it) }.average().toFloat())
    }

    /** The mean distance of the pressed pointers from their centroid. */
    @JvmStatic
    fun calculateCentroidSize(event: TouchEvent, current: Boolean): Float {
        val centroid = calculateCentroid(event, current)
        if (centroid == Offsets.UNSPECIFIED) return 0f
        return pressed(event, current).map { hypot(Offsets.x(it) - Offsets.x(centroid), Offsets.y(it) - Offsets.y(centroid)) }.average().toFloat()
    }

    /** The mean turn, in degrees, of the pointers pressed before and now around their centroid. */
    @JvmStatic
    fun calculateRotation(event: TouchEvent): Float {
        val both = event.changes.filter { it.pressed && it.previousPressed }
        if (both.size < 2) return 0f
        val now = TouchEvent(both)
        val center = calculateCentroid(now, true)
        val before = calculateCentroid(now, false)
        return both.map {
            val angle = Math.toDegrees(atan2((Offsets.y(it.position) - Offsets.y(center)).toDouble(), (Offsets.x(it.position) - Offsets.x(center)).toDouble()) -
                atan2((Offsets.y(it.previousPosition) - Offsets.y(before)).toDouble(), (Offsets.x(it.previousPosition) - Offsets.x(before)).toDouble()))
            ((angle + 540.0) % 360.0) - 180.0
        }.average().toFloat()
    }
}

/** The pointer a selection follows: its id, -1 when none, and its position. */
class SelectionHolder {
    @JvmField var holderValue: Long = -1L
    @JvmField var position: Long = 0L
}

/** A drag that starts at an offset and lasts until end is called. */
class DragSource {
    @JvmField var startOffset: Long = Offsets.UNSPECIFIED
    private var waiter: Continuation<Any?>? = null

    fun end() {
        val cont = waiter ?: return
        waiter = null
        cont.resume(Unit)
    }

    companion object {
        @JvmStatic
        fun startDrag(source: DragSource, offset: Long, cont: Continuation<Any?>): Any? {
            source.startOffset = offset
            source.waiter = cont
            return COROUTINE_SUSPENDED
        }
    }
}

class DragController(@JvmField val dragSource: DragSource)
