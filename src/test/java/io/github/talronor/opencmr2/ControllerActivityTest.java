/*
 * Drives ControllerActivity under Robolectric with a gamepad registered as device 7. The tests
 * check binding of buttons, sticks, hats and triggers, how bindings are stored, and how device
 * changes and switches behave. Each binding starts with a click on the button's row. Keys then go
 * through the window callback, where the binding happens, and axis moves through
 * dispatchGenericMotionEvent. The saved strings are read back by a freshly built GameActivity,
 * which shows that they outlast the activity through shared preferences.
 */
package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    private ControllerActivity start() {
        // The gamepad is added before the activity is built, so it exists from the first setup
        // step.
        GameActivityTest.addGamepad(7, "Pad", "pad-7");
        return Robolectric.buildActivity(ControllerActivity.class).setup().get();
    }

    /** Taps the row of a button, then moves one axis of the gamepad to value. */
    private static void mapAxis(ControllerActivity activity, String button, int axis, float value) {
        row(activity, button).performClick();
        // A single-pointer joystick move from device 7 that carries only the one axis value; every
        // other axis stays at 0.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(axis, value);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    private static TextView row(ControllerActivity activity, String button) {
        int index = 0;
        // Finds the button in BUTTONS, whose pairs hold (name, label resource). An unknown name
        // runs past the end of the list and throws.
        while (!((kotlin.Pair) ControllerActivity.BUTTONS.get(index)).getFirst().equals(button)) {
            index++;
        }
        String label = activity.getString((Integer) ((kotlin.Pair) ControllerActivity.BUTTONS.get(index)).getSecond());
        for (TextView view : SetupActivityTest.views(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // A row reads as the label, four spaces, then the binding or the prompt, so this
            // prefix picks out the row.
            if (view.getText().toString().startsWith(label + "    ")) {
                return view;
            }
        }
        throw new AssertionError(button);
    }

    @Test
    public void mapsButtonsSticksAndHatsForTheGame() {
        ControllerActivity activity = start();
        row(activity, "a").performClick();
        assertEquals("A    press a button…", row(activity, "a").getText().toString());
        // Sent through the window callback so that it takes WindowCallbackWrapper's binding path;
        // device id 7 matches the selected pad.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0));
        assertEquals("A    b0", row(activity, "a").getText().toString());
        mapAxis(activity, "leftx", GameActivityTest.MotionAxes.X, -0.9f);
        mapAxis(activity, "dpleft", GameActivityTest.MotionAxes.HAT_X, -1f);
        mapAxis(activity, "righttrigger", GameActivityTest.MotionAxes.RTRIGGER, 0.9f);
        mapAxis(activity, "dpup", GameActivityTest.MotionAxes.Y, -0.9f);
        assertTrue(SetupActivityTest.texts(activity).contains("\nAXIS_Y: -0.90\n"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The expected string holds one entry per binding, in the order the bindings were made:
        // a0~ for the stick pushed left, b13 for the hat pushed left, a2 for the trigger, and -a1
        // for Y pushed up as dpup.
        assertEquals("a:b0,leftx:a0~,dpleft:b13,righttrigger:a2,dpup:-a1", game.getControllerMapping("Pad", 0x45e, 0x2ea));
    }

    @Test
    public void keepsEachBindingOnOneButtonAndIgnoresSmallMoves() {
        ControllerActivity activity = start();
        row(activity, "a").performClick();
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0));
        row(activity, "b").performClick();
        // Binding the same key to b clears it from a and leaves a's entry empty, so one physical
        // button never drives two game buttons.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0));
        assertEquals("a:,b:b0", activity.getSharedPreferences("controllers", 0).getString("pad-7", null));
        // Within max(2 × flat, 30% of the range) of rest, a stick move maps nothing and keeps waiting.
        mapAxis(activity, "lefty", GameActivityTest.MotionAxes.Y, 0.5f);
        assertEquals("lefty", activity.getPendingButton());
        // 0.7 is past the threshold: 30% of the range of 2 is 0.6, which is larger than 2 × 0.1
        // flat, so 0.5 waits and 0.7 binds.
        mapAxis(activity, "lefty", GameActivityTest.MotionAxes.Y, 0.7f);
        assertNull(activity.getPendingButton());
        assertEquals("", ((java.util.Map) activity.currentMapping.getValue()).get("a"));
    }

    @Test
    public void refreshKeepsOrReplacesTheSelectionAndSavesSwitches() {
        ControllerActivity activity = start();
        GameActivityTest.addGamepad(9, "Second", "pad-9");
        activity.onInputDeviceAdded(9);
        // Adding a second pad leaves the current selection as it was.
        assertEquals(7, activity.selectedDeviceId.getValue());
        row(activity, "x").performClick();
        ((ShadowInputManager) Shadow.extract(activity.getSystemService(InputManager.class))).removeInputDevice(7);
        activity.onInputDeviceRemoved(7);
        assertEquals(9, activity.selectedDeviceId.getValue());
        // The change of device also drops the binding that was waiting.
        assertNull(activity.getPendingButton());
        List<Switch> switches = SetupActivityTest.views(activity.getWindow().getDecorView(), Switch.class, new ArrayList<>());
        // Clicking the second and third switches turns on touch-only controls and turns off
        // vibration, as a new GameActivity and the preferences then show.
        switches.get(1).performClick();
        switches.get(2).performClick();
        assertTrue(Robolectric.buildActivity(GameActivity.class).setup().get().useTouchControlsOnly());
        assertEquals(false, activity.getSharedPreferences("controllers", 0).getBoolean("touch_vibration", true));
        switches.get(0).performClick();
        // A newly built ControllerActivity reads the touch-controls switch back from storage.
        assertEquals(true, Robolectric.buildActivity(ControllerActivity.class).setup().get().showTouchControls.getValue());
    }
}
