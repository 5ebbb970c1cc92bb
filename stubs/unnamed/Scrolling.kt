/*
 * Stand-ins for Compose's scrolling, pager, dialog and recomposer pieces (renamed library code).
 */
package unnamed

import android.view.View
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

enum class InputPriority { Default, UserInput, PreventUserInput }

/** Scrolls one block at a time; dispatchScroll moves the offset by a packed delta. */
class ScrollController {
    @JvmField val runner = TaskRunner()
    @JvmField var offset = 0L

    /** Runs block(scrollScope) once no other scroll runs. */
    fun scroll(priority: InputPriority, block: Any?, cont: Continuation<Any?>): Any? =
        callSuspend(cont) { runner.mutex.withLock { invokeBlock(block, this@ScrollController) } }

    fun dispatchScroll(delta: Long, fling: Boolean, cont: Continuation<Any?>): Any? {
        offset = Offsets.pack(Offsets.x(offset) + Offsets.x(delta), Offsets.y(offset) + Offsets.y(delta))
        return Unit
    }
}

class ScrollableHolder(@JvmField val scrollController: ScrollController)

class ScrollNode(@JvmField val scrollController: ScrollController)

class ScrollRequest(@JvmField val reverse: Boolean, @JvmField val offset: Long)

object OffsetMath {
    @JvmStatic
    fun times(offset: Long, factor: Float): Long = Offsets.pack(Offsets.x(offset) * factor, Offsets.y(offset) * factor)
}

fun interface ScrollBlock {
    fun run(scope: Any?, cont: Continuation<Any?>): Any?
}

class PagerScrollState(@JvmField val mutator: TaskRunner, @JvmField val scrollScope: Any?) {
    @JvmField val scrollInProgress = MutableValue(false)
}

/** Runs a scroll block with its scope on the mutator, one block at a time. */
class MutateBlock(
    @JvmField val priority: InputPriority,
    @JvmField val mutator: TaskRunner,
    @JvmField val block: ScrollBlock,
    @JvmField val scope: Any?,
    @JvmField val completion: Continuation<Any?>?,
) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, cont: Any?): Any? =
        TaskRunner.runExclusive(mutator, { _: Any?, c: Any? -> block.run(scope, c as Continuation<Any?>) }, cont as Continuation<Any?>)
}

fun interface SuspendAction {
    fun run(cont: Continuation<Any?>): Any?
}

class DialogController {
    @JvmField val runner = TaskRunner()
}

/** A dialog shown until dismiss is called. */
class DialogHost(@JvmField val controller: DialogController) {
    @JvmField val showing = MutableValue(false)
    @JvmField val dismissed = CompletableDeferred<Unit>()

    fun dismiss() {
        showing.value = false
        dismissed.complete(Unit)
    }
}

class ViewComposer(@JvmField val effectContext: CoroutineContext)

object ViewCompositionTags {
    @JvmStatic
    fun findComposer(view: View): ViewComposer? = view.getTag(2131230785) as? ViewComposer
}
