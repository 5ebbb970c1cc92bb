/*
 * Stand-ins for the renamed AndroidX collection, Compose and emoji helpers that the first commit's
 * library classes call (renamed library code), each doing the work its callers need.
 */
package unnamed

import android.text.Editable
import android.text.Selection
import android.view.KeyEvent

object SharedUtils {
    @JvmField val EMPTY_INTS = IntArray(0)
    @JvmField val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

    /** Index of key in the set's hash-sorted arrays, or the one's complement of where it would go. */
    @JvmStatic
    fun indexOfKey(set: HashArraySet, key: Any?, hash: Int): Int {
        val size = set.count
        val found = java.util.Arrays.binarySearch(set.hashes, 0, size, hash)
        if (found < 0) return found
        var end = found
        while (end < size && set.hashes[end] == hash) {
            if (set.values[end] == key) return end
            end++
        }
        var start = found - 1
        while (start >= 0 && set.hashes[start] == hash) {
            if (set.values[start] == key) return start
            start--
        }
        return end.inv()
    }
}

/** copyInto in R8's default-mask form: with bit 1 of mask the destination offset is 0; the copy starts at index 0. */
object ArrayCopy {
    @JvmStatic
    fun copyInts(source: IntArray, destination: IntArray, destinationOffset: Int, endIndex: Int, mask: Int) {
        source.copyInto(destination, if (mask and 2 != 0) 0 else destinationOffset, 0, endIndex)
    }

    @JvmStatic
    fun copyObjects(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, endIndex: Int, mask: Int) {
        source.copyInto(destination, if (mask and 2 != 0) 0 else destinationOffset, 0, endIndex)
    }
}

class HashArraySetIterator(@JvmField val set: HashArraySet) : MutableIterator<Any?> {
    private var index = -1
    private var removable = false

    override fun hasNext() = index + 1 < set.count

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        removable = true
        return set.values[++index]
    }

    override fun remove() {
        check(removable)
        set.removeAt(index--)
        removable = false
    }
}

/** An open-addressing map of int keys: control bytes eight to a long, 0x80 empty, below 0x80 full, a 0xFF sentinel after the last slot. */
open class Table {
    @JvmField var keys = IntArray(7)
    @JvmField var values = arrayOfNulls<Any>(7)
    @JvmField var metadata = emptyMetadata(7)
    protected var size = 0

    protected fun capacity() = keys.size

    protected fun control(slot: Int): Int = ((metadata[slot shr 3] ushr ((slot and 7) shl 3)) and 0xFF).toInt()

    protected fun setControl(slot: Int, value: Int) {
        val shift = (slot and 7) shl 3
        metadata[slot shr 3] = (metadata[slot shr 3] and (0xFFL shl shift).inv()) or (value.toLong() shl shift)
    }

    /** The slot holding key, or the one's complement of the first empty slot on its probe path. */
    protected fun find(key: Int): Int {
        val hash = key * -0x61c88647
        var slot = (hash ushr 7) % capacity()
        while (true) {
            val control = control(slot)
            if (control == 0x80) return slot.inv()
            if (control == (hash and 0x7F) && keys[slot] == key) return slot
            slot = (slot + 1) % capacity()
        }
    }

    operator fun get(key: Int): Any? = find(key).let { if (it >= 0) values[it] else null }

    companion object {
        @JvmStatic
        fun emptyMetadata(capacity: Int): LongArray =
            LongArray(capacity / 8 + 2) { 0x8080808080808080UL.toLong() }.also {
                val shift = (capacity and 7) shl 3
                it[capacity shr 3] = it[capacity shr 3] or (0xFFL shl shift)
            }
    }
}

class LongMap : Table() {
    operator fun set(key: Int, value: Any?) {
        val found = find(key)
        if (found >= 0) {
            values[found] = value
            return
        }
        if ((size + 1) * 8 > capacity() * 7) {
            val oldKeys = keys
            val oldValues = values
            val oldCapacity = capacity()
            val wasFull = BooleanArray(oldCapacity) { control(it) < 0x80 }
            keys = IntArray(oldCapacity * 2 + 1)
            values = arrayOfNulls(oldCapacity * 2 + 1)
            metadata = emptyMetadata(oldCapacity * 2 + 1)
            size = 0
            for (slot in 0 until oldCapacity) if (wasFull[slot]) set(oldKeys[slot], oldValues[slot])
            set(key, value)
            return
        }
        val slot = find(key).inv()
        keys[slot] = key
        values[slot] = value
        setControl(slot, (key * -0x61c88647) and 0x7F)
        size++
    }
}

class Offset(@JvmField val index: Int, @JvmField var offset: Int, @JvmField var length: Int)

class Chunk(@JvmField val key: Int, @JvmField val length: Int)

/** The index's chunks grouped by key, in list order. */
class OffsetIndexInitializer(@JvmField val index: OffsetIndex) : () -> Any? {
    override fun invoke(): Any? = index.items.filterIsInstance<Chunk>().groupBy { it.key }
}

object Log {
    @JvmStatic
    fun fail(message: String) {
        android.util.Log.e("unnamed", message)
    }
}

interface ValueTransform {
    fun convert(value: Any?): Any?
}

class PackedOffset(@JvmField val packed: Long)

class PackedSize(@JvmField val packed: Long)

class FloatRect(@JvmField val left: Float, @JvmField val top: Float, @JvmField val right: Float, @JvmField val bottom: Float)

class WrappedValue(@JvmField val inner: Any?)

class PlainValue

class Scope

class Params

class ValueSet(@JvmField val floatValue: Float, @JvmField val longValue: Long)

enum class Selector { Unspecified, Default, Custom }

class TextUnit(@JvmField val packed: Long) {
    companion object {
        /** No size given: a NaN value with no unit. */
        const val DEFAULT = 0x7FC00000L
    }
}

class Range(@JvmField val start: Float, @JvmField val end: Float)

class KeyEventHolder(@JvmField val nativeKeyEvent: KeyEvent)

object KeyCodeMapper {
    @JvmStatic
    fun toKey(keyCode: Int): Long = keyCode.toLong() shl 32
}

object KeyActions {
    const val DIRECTION_UP = KeyEvent.KEYCODE_DPAD_UP.toLong() shl 32
    const val DIRECTION_DOWN = KeyEvent.KEYCODE_DPAD_DOWN.toLong() shl 32
    const val DIRECTION_LEFT = KeyEvent.KEYCODE_DPAD_LEFT.toLong() shl 32
    const val DIRECTION_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT.toLong() shl 32
    const val MOVE_HOME = KeyEvent.KEYCODE_MOVE_HOME.toLong() shl 32
    const val MOVE_END = KeyEvent.KEYCODE_MOVE_END.toLong() shl 32
    const val PAGE_UP = KeyEvent.KEYCODE_PAGE_UP.toLong() shl 32
    const val PAGE_DOWN = KeyEvent.KEYCODE_PAGE_DOWN.toLong() shl 32

    @JvmStatic
    fun matches(key: Long, action: Long): Boolean = key == action
}

object ResultKt {
    /** Clamps value into the range, whichever of its ends is the lower. */
    @JvmStatic
    fun coerceIn(value: Float, range: Range): Float = value.coerceIn(minOf(range.start, range.end), maxOf(range.start, range.end))
}

object KeyEditing {
    /** Deletes the whole character beside a collapsed cursor when it is a surrogate pair; false when there is none to delete. */
    @JvmStatic
    fun handleDelete(text: Editable, event: KeyEvent, forward: Boolean): Boolean {
        val start = Selection.getSelectionStart(text)
        if (start < 0 || start != Selection.getSelectionEnd(text)) return false
        val end = if (forward) start + 2 else start - 2
        if (end < 0 || end > text.length) return false
        val from = minOf(start, end)
        if (!Character.isSurrogatePair(text[from], text[from + 1])) return false
        text.delete(from, from + 2)
        return true
    }
}

interface ValueProducer {
    fun produce(): Any?
}

class LongState(var longValue: Long)

/** A transition toward targetState: it has settled once it is there and nothing runs. */
class TransitionModel(initial: Any?) {
    @JvmField val targetState = MutableValue(initial)
    @JvmField val current = MutableValue(initial)
    @JvmField val startTimeState = LongState(Long.MIN_VALUE)
    @JvmField val runningState = MutableValue(false)

    fun currentState(): Any? = current.value

    fun evaluate(): Any = targetState.value == current.value && runningState.value == false
}

interface Response {
    val durationUs: Long
}

interface Source {
    fun create(params: Request): Response
}

data class AnimationSpec(@JvmField val durationUs: Long) : Source {
    override fun create(params: Request): Response = object : Response {
        override val durationUs = this@AnimationSpec.durationUs
    }
}

/** A response started offsetUs later. */
class OffsetResponse(@JvmField val response: Response, @JvmField val offsetUs: Long) : Response {
    override val durationUs get() = response.durationUs + offsetUs
}

interface ScaleConverter {
    fun scale(f: Float): Float
    fun unscale(f: Float): Float
}

interface ValueHolder {
    fun getValue(): Any?
}

interface Selectable {
    fun isAttached(): Boolean
}

class Anchor(@JvmField val offset: Int)

interface Target

interface Handler2

object HashCodes {
    @JvmStatic
    fun mixBoolean(hash: Int, multiplier: Int, value: Boolean): Int = (hash + value.hashCode()) * multiplier
}
