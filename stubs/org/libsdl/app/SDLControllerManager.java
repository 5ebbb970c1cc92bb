/*
 * Stand-in for SDL's controller glue (not served): game controller keys and joystick motion go to
 * the engine stand-in, answering from the real InputDevice.
 */
package org.libsdl.app;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class SDLControllerManager {
    private static native void nativePad(int deviceId, int keyCode, boolean down);

    private static native void nativeJoy(int deviceId, int axis, float value);

    public static boolean isDeviceSDLJoystick(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        return device != null && !device.isVirtual()
                && (device.supportsSource(InputDevice.SOURCE_JOYSTICK) || device.supportsSource(InputDevice.SOURCE_GAMEPAD));
    }

    public static boolean onNativePadDown(int deviceId, int keyCode, int scanCode) {
        return pad(deviceId, keyCode, true);
    }

    public static boolean onNativePadUp(int deviceId, int keyCode, int scanCode) {
        return pad(deviceId, keyCode, false);
    }

    private static boolean pad(int deviceId, int keyCode, boolean down) {
        if (!isDeviceSDLJoystick(deviceId) || !(KeyEvent.isGamepadButton(keyCode) || keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        nativePad(deviceId, keyCode, down);
        return true;
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        InputDevice device = event.getDevice();
        if (device == null) {
            return false;
        }
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                nativeJoy(event.getDeviceId(), range.getAxis(), event.getAxisValue(range.getAxis()));
            }
        }
        return true;
    }
}
