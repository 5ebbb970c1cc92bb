package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import io.github.talronor.opencmr2.GameActivity;
import io.github.talronor.opencmr2.EngineOutput;
import io.github.talronor.opencmr2.GameActivityTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class TouchPadOverlayTest {
    @Rule
    public final EngineOutput engine = new EngineOutput();
    private GameActivity activity;
    private TouchPadOverlay overlay;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        overlay = activity.touchOverlay;
        // Runs the work the activity posted during setup before any test reads the overlay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TouchPadView pad(boolean left) {
        // Pads are found by view tag inside the overlay layout.
        return (TouchPadView) overlay.overlayLayout.findViewWithTag(left ? "touch-left" : "touch-right");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both set to now, with meta state 0. Setting the source marks
        // the event as coming from a touchscreen.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A point of a pad's dial key: the right key of the left pad, or the accelerate key of the right one. */
    private static float[] eastKey(TouchPadView view) {
        // size is the shorter side of the pad's area inside its padding. The returned point is 0.8
        // of size from the left edge and halfway down. For a 400 by 300 area, size is 300 and the
        // point is (left + 240, top + 150), 0.3 of size right of the centre.
        float size = Math.min(view.getWidth() - view.getSpacingLeft() - view.getSpacingRight(), view.getHeight() - view.getSpacingTop() - view.getSpacingBottom());
        return new float[]{view.getSpacingLeft() + size * 0.8f, view.getSpacingTop() + size / 2};
    }

    @Test
    public void aTouchOnAKeySendsItDownThenUp() {
        float[] right = eastKey(pad(true));
        touch(pad(true), MotionEvent.ACTION_DOWN, right[0], right[1]);
        touch(pad(true), MotionEvent.ACTION_UP, right[0], right[1]);
        assertTrue(engine.printed().endsWith("engine: key down 22\nengine: key up 22\n"));
        // touch_vibration is on unless turned off.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(pad(true)).lastHapticFeedbackPerformed());
        // The left pad's keyboard button, slot 3, sits straight above the dial's centre.
        float size = (right[0] - pad(true).getSpacingLeft()) / 0.8f;
        touch(pad(true), MotionEvent.ACTION_DOWN, pad(true).getSpacingLeft() + size / 2, right[1] - 0.8f * size);
        assertTrue(engine.printed().endsWith("engine: reopen text entry\n"));
    }

    @Test
    public void cancelAndPauseReleaseHeldKeys() {
        float[] accelerate = eastKey(pad(false));
        touch(pad(false), MotionEvent.ACTION_DOWN, accelerate[0], accelerate[1]);
        // A cancel must release the held key just as an up does.
        touch(pad(false), MotionEvent.ACTION_CANCEL, accelerate[0], accelerate[1]);
        assertTrue(engine.printed().endsWith("engine: key down 19\nengine: key up 19\n"));
        touch(pad(false), MotionEvent.ACTION_DOWN, accelerate[0], accelerate[1]);
        // Marks a second key as pressed through the overlay rather than by touch. releaseTouches
        // is then expected to release both, in the order they were pressed.
        overlay.setPointerActive(62, true);
        overlay.releaseTouches();
        shadowOf(Looper.getMainLooper()).idle();
        String said = engine.printed();
        // The printed log is passed as the failure message, so a failing run shows what the engine
        // received.
        assertTrue(said, said.endsWith("engine: key down 19\nengine: key down 62\nengine: key up 19\nengine: key up 62\n"));
    }

    @Test
    public void laysEachPadOutInItsHalf() {
        // A 2000 by 1000 layout makes 1000 the short side, so 0.55 of it is the 550 in the
        // expected bounds.
        overlay.overlayLayout.layout(0, 0, 2000, 1000);
        overlay.setLayoutSpec(new TouchLayout(new PadLayout(1f, 0f, 0f, 0f, 1f), new PadLayout(1f, 1f, 0.5f, 0f, 1f), false));
        // 0.55 of the short side; the left pad in its bottom left corner, the right one against the centre line.
        assertEquals(new PadBounds(0, 1000, 0, 450, 550, 450, 450), overlay.computeLayout(true));
        assertEquals(new PadBounds(1000, 1000, 1000, 225, 550, 450, 450), overlay.computeLayout(false));
        // Only the left pad is checked again after the insets and the cutout are set.
        overlay.insets = new EdgeInsets(100, 0, 0, 50);
        overlay.cutoutInsets = new EdgeInsets(0, 0, 0, 200);
        assertEquals(new PadBounds(0, 1000, 100, 400, 550, 350, 400), overlay.computeLayout(true));
        overlay.setLayoutSpec(new TouchLayout(new PadLayout(2f, 0f, 0f, 0f, 1f), new PadLayout(1f, 1f, 0.5f, 0f, 1f), true));
        // Scale is kept within 1.6, then the pad within its box; the cutout counts now.
        assertEquals(new PadBounds(0, 1000, 100, 0, 800, 100, 0), overlay.computeLayout(true));
    }

    @Test
    public void hidesForAGamepadOrOpenTextAndShowsOnTouch() {
        GameActivityTest.addGamepad(5, "Pad", "pad-5");
        // Adding a gamepad device is expected to hide the overlay.
        overlay.onInputDeviceAdded(5);
        assertEquals(View.GONE, overlay.overlayLayout.getVisibility());
        // A touchscreen source shows the overlay again and a gamepad source hides it again.
        overlay.onSystemUiFlagsChanged(InputDevice.SOURCE_TOUCHSCREEN);
        assertEquals(View.VISIBLE, overlay.overlayLayout.getVisibility());
        overlay.onSystemUiFlagsChanged(InputDevice.SOURCE_GAMEPAD);
        assertEquals(View.GONE, overlay.overlayLayout.getVisibility());
        // commit writes the preference synchronously. With show_touch on, the gamepad source that
        // follows must no longer hide the overlay.
        activity.getSharedPreferences("controllers", 0).edit().putBoolean("show_touch", true).commit();
        overlay.onSystemUiFlagsChanged(InputDevice.SOURCE_TOUCHSCREEN);
        overlay.onSystemUiFlagsChanged(InputDevice.SOURCE_GAMEPAD);
        assertEquals(View.VISIBLE, overlay.overlayLayout.getVisibility());
        // Opening text entry hides the overlay once the looper has run the posted work, and
        // submitting it shows the overlay again.
        activity.openTextEntry("Name", "", 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.overlayLayout.getVisibility());
        activity.textEntry.submit(true);
        assertEquals(View.VISIBLE, overlay.overlayLayout.getVisibility());
    }
}
