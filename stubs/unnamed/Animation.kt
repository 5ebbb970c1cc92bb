/*
 * Stand-ins for Compose's animation core (renamed library code): vectors, converters, animation
 * state and runs driven by the frame clock in Suspensions.kt.
 */
package unnamed

import android.os.SystemClock
import kotlin.coroutines.Continuation

/** An animation vector of floats. */
abstract class AnimationVector {
    abstract val size: Int
    abstract operator fun get(index: Int): Float
    abstract operator fun set(index: Int, value: Float)
    abstract fun newVector(): AnimationVector

    /** Resets every component to 0. */
    fun reset() {
        for (index in 0 until size) this[index] = 0f
    }
}

class Vec1(@JvmField var value: Float) : AnimationVector() {
    override val size get() = 1
    /**
     * In this stub any index reads and writes value, unlike Compose's one-component vector, which
     * gives 0 for an index other than 0 and ignores a set there.
     */
    override fun get(index: Int) = value
    override fun set(index: Int, value: Float) { this.value = value }
    override fun newVector() = Vec1(0f)
}

class Vec2(@JvmField var v1: Float, @JvmField var v2: Float) : AnimationVector() {
    override val size get() = 2
    /**
     * Every index other than 0 reads and writes v2 in this stub, while Compose's two-component
     * vector gives 0 for an index past 1 and ignores a set there.
     */
    override fun get(index: Int) = if (index == 0) v1 else v2
    override fun set(index: Int, value: Float) { if (index == 0) v1 = value else v2 = value }
    override fun newVector() = Vec2(0f, 0f)
}

class Vec4(@JvmField var v1: Float, @JvmField var v2: Float, @JvmField var v3: Float, @JvmField var v4: Float) : AnimationVector() {
    override val size get() = 4
    /**
     * Indices past 3 fall to v4 in this stub, whereas Compose's four-component vector gives 0 for
     * them and ignores a set there.
     */
    override fun get(index: Int) = when (index) { 0 -> v1; 1 -> v2; 2 -> v3; else -> v4 }
    override fun set(index: Int, value: Float) {
        when (index) { 0 -> v1 = value; 1 -> v2 = value; 2 -> v3 = value; else -> v4 = value }
    }
    override fun newVector() = Vec4(0f, 0f, 0f, 0f)
}

object VectorUtils {
    @JvmStatic
    fun copy(vector: AnimationVector): AnimationVector = vector.newVector().also { for (index in 0 until vector.size) it[index] = vector[index] }
}

/** A two-way converter between values and vectors (toVector and fromVector are one-argument functions). */
class Request(@JvmField val toVector: Any?, @JvmField val fromVector: Any?, @JvmField val kind: Byte) {
    fun vectorOf(value: Any?): AnimationVector = (toVector as Function1<Any?, Any?>).invoke(value) as AnimationVector
    fun valueOf(vector: AnimationVector): Any? = (fromVector as Function1<Any?, Any?>).invoke(vector)
}

/** Kind 22 turns a Float into a Vec1. */
class IndexedLambda(@JvmField val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = Vec1(p1 as Float)
}

/** Kind 18 turns a Vec1 back into a Float. */
class IndexedAction(@JvmField val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = (p1 as Vec1).value
}

/** State of one animation: its converter, value, velocity, last frame time, finish time and whether it runs. */
class AnimState(@JvmField val typeConverter: Request, value: Any?, @JvmField var velocityVector: AnimationVector, @JvmField var lastFrameTime: Long, @JvmField var finishedTime: Long, @JvmField var isRunning: Boolean) {
    @JvmField val valueState = MutableValue(value)
}

enum class EndReason { BoundReached, Finished }

class TargetValue(@JvmField val target: Any?)

class BoundsFlag {
    @JvmField var reached = false
}

/** A value that animates between optional bounds. */
class AnimationRunner(@JvmField val converter: Request, initialValue: Any?, @JvmField val lowerBound: Any?, @JvmField val upperBound: Any?) {
    @JvmField val animationState = AnimState(converter, initialValue, converter.vectorOf(initialValue).newVector(), Long.MIN_VALUE, Long.MIN_VALUE, false)
    @JvmField val targetState = MutableValue(initialValue)
    @JvmField val running = MutableValue(false)
}

/** Kind 1, after each frame: copies the run's value to the owner, clamped to its bounds; a clamp ends the run. */
class AnimationCallback(@JvmField val owner: AnimationRunner, @JvmField val state: AnimState, @JvmField val flag: BoundsFlag, @JvmField val kind: Byte) : (AnimState) -> Unit {
    override fun invoke(run: AnimState) {
        val converter = owner.converter
        val vector = converter.vectorOf(run.valueState.value)
        val lower = owner.lowerBound?.let { converter.vectorOf(it) }
        val upper = owner.upperBound?.let { converter.vectorOf(it) }
        var clamped = false
        for (index in 0 until vector.size) {
            val value = vector[index]
            val bounded = value.coerceIn(lower?.get(index) ?: Float.NEGATIVE_INFINITY, upper?.get(index) ?: Float.POSITIVE_INFINITY)
            if (bounded != value) {
                vector[index] = bounded
                clamped = true
            }
        }
        owner.animationState.valueState.value = converter.valueOf(vector)
        owner.animationState.lastFrameTime = run.lastFrameTime
        if (clamped) {
            run.valueState.value = owner.animationState.valueState.value
            flag.reached = true
            run.isRunning = false
        }
    }
}

object Animations {
    /** Moves the state's value to spec's target over durationMillis, calling callback each frame while the state runs. */
    @JvmStatic
    fun runAnimation(state: AnimState, spec: TargetValue, durationMillis: Long, callback: (AnimState) -> Unit, cont: Continuation<Any?>): Any? {
        val start = state.typeConverter.vectorOf(state.valueState.value)
        val target = state.typeConverter.vectorOf(spec.target)
        state.isRunning = true
        return Frames.run(durationMillis, { fraction ->
            val vector = start.newVector()
            for (index in 0 until start.size) vector[index] = start[index] + (target[index] - start[index]) * fraction
            state.valueState.value = state.typeConverter.valueOf(vector)
            state.lastFrameTime = SystemClock.uptimeMillis()
            if (fraction >= 1f) {
                state.isRunning = false
                state.finishedTime = state.lastFrameTime
            }
            callback(state)
            state.isRunning
        }, cont)
    }
}

class AnimSpec(@JvmField val durationMillis: Long)

class FloatAnimatable(@JvmField var value: Float) {
    companion object {
        @JvmStatic
        fun animateTo(animatable: FloatAnimatable, target: Float, spec: AnimSpec, cont: Continuation<Any?>): Any? {
            val start = animatable.value
            return Frames.run(spec.durationMillis, { fraction ->
                animatable.value = start + (target - start) * fraction
                true
            }, cont)
        }
    }
}

class AnimationHolder(@JvmField val animatable: Any?)

/** Animates an offset by a delta. */
class OffsetAnimator(@JvmField var offset: Float, @JvmField val durationMillis: Long) {
    fun animate(delta: Float, cont: Continuation<Any?>): Any? {
        val start = offset
        return Frames.run(durationMillis, { fraction ->
            offset = start + delta * fraction
            true
        }, cont)
    }
}

class SheetVisibility(@JvmField val state: MutableValue)

class SheetState(@JvmField val offsetAnimator: OffsetAnimator, @JvmField val visibility: SheetVisibility)
