/*
 * Builds the touch layout editor as a frame with three parts: a preview overlay, a full-screen
 * view that captures gestures, and a panel on top with opacity bars and the cutout switch. One
 * observable layout value is the shared state. Gesture handling, the bars and the switch replace
 * it, and observers push each new value to the preview, the controls and the "touch_layout"
 * preferences. Gestures run one at a time through awaitGestures on pointerScope.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import io.github.talronor.opencmr2.R
import io.github.talronor.opencmr2.TouchLayoutActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Kind 1: the touch layout editor. A preview of both pads fills the screen; a drag, pinch or turn
 * on either half edits that half's pad through LayoutAnimationLambda, and the opacity bars and the
 * cutout switch edit the rest. Each change goes to the preview and to the "touch_layout" preferences.
 */
class TouchLayoutContent(@JvmField val activity: TouchLayoutActivity, @JvmField val kind: Byte) : () -> Any? {
    /**
     * A single scope kept for the life of the screen, so each gesture loop sees the same pointer
     * events and size.
     */
    @JvmField val pointerScope = Dispatchable()

    @SuppressLint("ClickableViewAccessibility")
    override fun invoke(): Any? {
        val prefs = activity.getSharedPreferences("touch_layout", 0)
        val root = FrameLayout(activity)
        // Forcing left-to-right keeps the left pad on the left even in right-to-left locales.
        root.layoutDirection = View.LAYOUT_DIRECTION_LTR
        // The preview is given a key callback that does nothing, so presses made while editing
        // send no input.
        val preview = TouchPadOverlay(activity, root, true, { _: Any?, _: Any? -> Unit })
        activity.composition = preview
        // Normalizing on load clamps out-of-range stored values, for example a saved scale of 3
        // becomes 1.6.
        val layout = MutableValue(TouchLayout(readLayout(prefs, "left"), readLayout(prefs, "right"), prefs.getBoolean("avoid_cutout", true)).normalized())
        val leftSide = MutableValue(true)
        val gestures = object : View(activity) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                // Packs width into the high 32 bits and height into the low 32 bits: 1080 by 2400
                // gives (1080 shl 32) or 2400.
                pointerScope.node.size = (width.toLong() shl 32) or height.toLong()
                pointerScope.dispatch(event)
                // Returning true consumes every touch, so the stream after the first down keeps
                // coming to this view.
                return true
            }
        }
        // Added first with match-parent size, so the panel added later is drawn on top and takes
        // its own touches.
        root.addView(gestures, FrameLayout.LayoutParams(-1, -1))
        val panel = LinearLayout(activity)
        panel.orientation = LinearLayout.VERTICAL
        panel.setBackgroundColor(0xCC202A36.toInt())
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        panel.setPadding(padding, padding, padding, padding)
        val hint = TextView(activity)
        hint.setText(R.string.touch_layout_hint)
        panel.addView(hint)
        for (isLeft in listOf(true, false)) {
            val label = TextView(activity)
            label.setText(if (isLeft) R.string.touch_layout_left_opacity else R.string.touch_layout_right_opacity)
            panel.addView(label)
            val opacity = SeekBar(activity)
            opacity.max = 100
            // Sets the bar from the stored opacity on a 0 to 100 scale: 0.8 becomes 80.
            val showStored = { opacity.progress = (((layout.value as TouchLayout).let { value -> if (isLeft) value.left else value.right }.alpha) * 100).toInt() }
            opacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    val current = layout.value as TouchLayout
                    val pad = if (isLeft) current.left else current.right
                    // Only user drags write a value. Normalizing raises anything below 0.2 to 0.2,
                    // so dragging to 5 stores 0.2.
                    if (fromUser) layout.value = current.withBounds(isLeft, pad.copy(alpha = progress / 100f).normalized())
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}

                // When the drag ends the bar snaps to the stored value, so a drag to 5 shows 20.
                override fun onStopTrackingTouch(bar: SeekBar) {
                    showStored()
                }
            })
            // Keeps each bar in step with the layout whenever a gesture or the other controls
            // change it.
            layout.observe { showStored() }
            panel.addView(opacity)
        }
        val cutout = Switch(activity)
        cutout.setText(R.string.touch_layout_avoid_cutout)
        layout.observe { cutout.isChecked = (it as TouchLayout).avoidCutout }
        // copy changes only the cutout flag and keeps both pads as they are.
        cutout.setOnCheckedChangeListener { _, checked -> layout.value = (layout.value as TouchLayout).copy(avoidCutout = checked) }
        panel.addView(cutout)
        root.addView(panel, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        // Every change redraws the preview and rewrites all eleven preference keys in one apply().
        layout.observe {
            val value = it as TouchLayout
            preview.setLayoutSpec(value)
            val editor = prefs.edit()
            writeLayout(editor, "left", value.left)
            writeLayout(editor, "right", value.right)
            editor.putBoolean("avoid_cutout", value.avoidCutout).apply()
        }
        awaitGestures(leftSide, layout)
        return root
    }

    /** Runs one gesture at a time on the pointer scope, starting the next once one ends. */
    private fun awaitGestures(leftSide: MutableValue, layout: MutableValue) {
        // When a gesture ends by resuming this continuation, the next gesture loop starts.
        val next = object : Continuation<Any?> {
            override val context: CoroutineContext get() = EmptyCoroutineContext

            override fun resumeWith(result: Result<Any?>) {
                awaitGestures(leftSide, layout)
            }
        }
        // If the gesture completes without suspending, the next loop is started directly, since
        // the continuation will never be resumed.
        if (LayoutAnimationLambda(activity, leftSide, layout, null).invoke(pointerScope, next) !== COROUTINE_SUSPENDED) {
            awaitGestures(leftSide, layout)
        }
    }
}
