package unnamed

import android.content.Context
import android.view.InputDevice
import android.view.KeyEvent

/** The connected physical game controllers. */
fun listControllers(): ArrayList<InputDevice> {
    val devices = ArrayList<InputDevice>()
    for (id in InputDevice.getDeviceIds()) {
        val device = InputDevice.getDevice(id) ?: continue
        if (!device.isVirtual && (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK))) {
            devices.add(device)
        }
    }
    return devices
}

fun stringsEqual(first: String?, second: String?): Boolean = first == second

/** The device's saved bindings, read from "name:binding,..." under its descriptor in the "controllers" preferences. */
fun loadMapping(context: Context, device: InputDevice): Map<String, String> {
    val saved = context.getSharedPreferences("controllers", 0).getString(device.descriptor, "") ?: ""
    val mapping = LinkedHashMap<String, String>()
    for (entry in saved.split(',')) {
        val colon = entry.indexOf(':')
        if (colon > 0) mapping[entry.substring(0, colon)] = entry.substring(colon + 1)
    }
    return mapping
}

/** SDL's button index of a controller key: A, B, X, Y, back, guide, start, sticks, shoulders, then the d-pad as 11 to 14; -1 for others. */
fun sdlButtonIndex(keyCode: Int): Int = when (keyCode) {
    KeyEvent.KEYCODE_BUTTON_A -> 0
    KeyEvent.KEYCODE_BUTTON_B -> 1
    KeyEvent.KEYCODE_BUTTON_X -> 2
    KeyEvent.KEYCODE_BUTTON_Y -> 3
    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_SELECT -> 4
    KeyEvent.KEYCODE_BUTTON_MODE -> 5
    KeyEvent.KEYCODE_BUTTON_START -> 6
    KeyEvent.KEYCODE_BUTTON_THUMBL -> 7
    KeyEvent.KEYCODE_BUTTON_THUMBR -> 8
    KeyEvent.KEYCODE_BUTTON_L1 -> 9
    KeyEvent.KEYCODE_BUTTON_R1 -> 10
    KeyEvent.KEYCODE_DPAD_UP -> 11
    KeyEvent.KEYCODE_DPAD_DOWN -> 12
    KeyEvent.KEYCODE_DPAD_LEFT -> 13
    KeyEvent.KEYCODE_DPAD_RIGHT -> 14
    else -> -1
}
