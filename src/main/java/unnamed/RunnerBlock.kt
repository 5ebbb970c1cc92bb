package unnamed

import kotlinx.coroutines.flow.collect
import kotlin.coroutines.Continuation

/**
 * A block run on a TaskRunner. Kind 4 hands a touch pad's presses and releases to its overlay;
 * kind 2 shows a dialog and waits until it is dismissed.
 */
class RunnerBlock(@JvmField val owner: Any?, @JvmField val target: Any?, @JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(runner: Any?, cont: Any?): Any? = callSuspend(cont as Continuation<Any?>) {
        if (kind == 4) {
            (runner as TaskRunner).events.collect { (key, pressed) -> (target as TouchPadOverlay).setPointerActive(key, pressed) }
        } else {
            val host = owner as DialogHost
            host.showing.value = true
            host.dismissed.await()
        }
    }
}
