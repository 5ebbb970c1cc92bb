/*
 * Builds the controller settings screen as a scrolling column and ties each widget to the
 * activity's observable values, so value changes redraw the views and user edits are written back.
 * The device radio group is rebuilt from connectedDevices. Each radio button's id is its
 * InputDevice id, so a checked id is a device id. Picking a different device clears any pending
 * button wait and asks the activity to refresh the mapping state. Button rows redraw when either
 * the mapping or the pending button changes. The touch switches update both their value and the
 * "controllers" preferences.
 */
package unnamed

import android.content.Intent
import android.view.InputDevice
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import io.github.talronor.opencmr2.ControllerActivity
import io.github.talronor.opencmr2.R
import io.github.talronor.opencmr2.TouchLayoutActivity

/**
 * Kind 1: the controller screen. It lists the connected controllers, shows each button's binding
 * (tapping a row waits for that button), the last axis moved, and the touch control switches.
 */
class ContentLambda(@JvmField val activity: ControllerActivity, @JvmField val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px, which also sets each row's
        // minimum height to three times that, 96 px.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        column.setPadding(padding, padding, padding, padding)
        val devices = RadioGroup(activity)
        column.addView(devices)
        activity.connectedDevices.observe { list -> showDevices(devices, list as List<*>) }
        activity.selectedDeviceId.observe { id -> if (id != null) devices.check(id as Int) }
        // RadioGroup reports -1 when nothing is checked. The equality test skips the callback
        // fired when the selectedDeviceId observer calls check(), so it does not clear the pending
        // button a second time.
        devices.setOnCheckedChangeListener { _, id ->
            if (id != -1 && activity.selectedDeviceId.value != id) {
                activity.selectedDeviceId.value = id
                // Cleared before the refresh so no row keeps the press prompt that was started for
                // the previously selected device.
                activity.setPendingButton(null)
                activity.updateMappingState()
            }
        }
        val status = TextView(activity)
        column.addView(status)
        activity.statusText.observe { status.text = it as String }
        for (entry in ControllerActivity.BUTTONS) {
            // Each BUTTONS entry is a Pair of a mapping name and a string resource id for its
            // label.
            val (name, label) = entry as Pair<*, *>
            val row = TextView(activity)
            row.minHeight = padding * 3
            row.gravity = android.view.Gravity.CENTER_VERTICAL
            // Marks this row's name as pending; the update below then shows the press prompt
            // instead of the binding.
            row.setOnClickListener { activity.setPendingButton(name as String) }
            // Rebuilds the row text as the label, four spaces, then the prompt if this row is
            // pending, otherwise the binding, or nothing when unbound. For example, a binding of
            // "b0" gives the label followed by "    b0".
            val update = {
                val binding = (activity.currentMapping.value as Map<*, *>)[name] as String?
                val shown = if (activity.getPendingButton() == name) activity.getString(R.string.controller_press) else binding ?: ""
                row.text = activity.getString(label as Int) + "    " + shown
            }
            // Both observers share the same update, so a change to either one redraws the row.
            activity.currentMapping.observe { update() }
            activity.pendingButton.observe { update() }
            column.addView(row)
        }
        column.addView(switch(R.string.controller_show_touch, activity.showTouchControls, "show_touch"))
        column.addView(switch(R.string.controller_touch_only, activity.touchOnly, "touch_only"))
        column.addView(switch(R.string.controller_touch_vibration, activity.touchVibration, "touch_vibration"))
        val layout = Button(activity)
        layout.setText(R.string.controller_touch_layout)
        layout.setOnClickListener { activity.startActivity(Intent(activity, TouchLayoutActivity::class.java)) }
        column.addView(layout)
        val scroll = ScrollView(activity)
        scroll.fitsSystemWindows = true
        scroll.addView(column)
        return scroll
    }

    /**
     * Removes all views and starts over. An empty list shows a single "none" text. Afterwards the
     * stored selection is checked again, because removing the buttons drops the checked state.
     */
    private fun showDevices(group: RadioGroup, devices: List<*>) {
        group.removeAllViews()
        if (devices.isEmpty()) {
            val none = TextView(activity)
            none.setText(R.string.controller_none)
            group.addView(none)
        }
        for (device in devices) {
            val button = RadioButton(activity)
            // Reusing the device id as the view id is what lets the change listener treat the
            // checked id as a device id.
            button.id = (device as InputDevice).id
            button.text = device.name
            group.addView(button)
        }
        (activity.selectedDeviceId.value as Int?)?.let { group.check(it) }
    }

    /**
     * The toggle mirrors value. A user change sets value and saves the key with apply(), which
     * writes asynchronously. When the observer sets isChecked to a different state, the listener
     * also fires and writes the same boolean back.
     */
    private fun switch(text: Int, value: MutableValue, key: String): View {
        val toggle = Switch(activity)
        toggle.setText(text)
        value.observe { toggle.isChecked = it as Boolean }
        toggle.setOnCheckedChangeListener { _, checked ->
            value.value = checked
            activity.getSharedPreferences("controllers", 0).edit().putBoolean(key, checked).apply()
        }
        return toggle
    }
}
