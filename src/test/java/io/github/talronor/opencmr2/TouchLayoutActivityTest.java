/*
 * Robolectric tests of the touch layout editor on an 800 by 400 dp landscape screen at mdpi, where
 * one dp is one pixel. Gestures go to the decor view, and each test reads the saved pads back from
 * the "touch_layout" preferences through readLayout. One test also checks that a fresh
 * GameActivity lays out the pad it saved.
 */
package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.PadLayout;
import unnamed.PrefsKt;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class TouchLayoutActivityTest {
    /** Sends one touch event with the given pointers ({x, y} each) to the view. */
    static void touch(View view, int action, float[]... points) {
        // Pointer ids are 0 to n-1 in argument order, and every pointer is in the event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int index = 0; index < points.length; index++) {
            properties[index] = new MotionEvent.PointerProperties();
            properties[index].id = index;
            coords[index] = new MotionEvent.PointerCoords();
            coords[index].x = points[index][0];
            coords[index].y = points[index][1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
        // Idles the looper so work the gesture posted, such as saving, has run before the test
        // reads back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(TouchLayoutActivity activity) {
        return activity.getSharedPreferences("touch_layout", 0);
    }

    @Test
    public void aDragMovesTheRightPadAndTheGameLaysItOutThere() {
        TouchLayoutActivity activity = Robolectric.buildActivity(TouchLayoutActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The right pad's free width in pixels, which its horizontal bias spreads over.
        int freeWidth = activity.composition.computeLayout(false).width;
        PadLayout left = PrefsKt.readLayout(prefs(activity), "left");
        // x 700 lies in the right half, so the drag moves the right pad.
        touch(screen, MotionEvent.ACTION_DOWN, new float[]{700, 300});
        touch(screen, MotionEvent.ACTION_MOVE, new float[]{660, 300});
        touch(screen, MotionEvent.ACTION_UP, new float[]{660, 300});
        PadLayout right = PrefsKt.readLayout(prefs(activity), "right");
        // Dragging 40 px toward the centre raises the bias by 40 / freeWidth from its start of
        // 0.1.
        assertEquals(0.1f + 40f / freeWidth, right.horizontalBias, 1e-4f);
        assertEquals(left, PrefsKt.readLayout(prefs(activity), "left"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(right, game.touchOverlay.layoutSpec.right);
    }

    @Test
    public void anEvenPinchAndTurnOnTheLeftHalfScaleAndTurnOnlyTheLeftPad() {
        TouchLayoutActivity activity = Robolectric.buildActivity(TouchLayoutActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        PadLayout before = PrefsKt.readLayout(prefs(activity), "left");
        PadLayout right = PrefsKt.readLayout(prefs(activity), "right");
        touch(screen, MotionEvent.ACTION_DOWN, new float[]{150, 300});
        // The action's index bits mark pointer 1 as the one going down.
        touch(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{150, 300}, new float[]{250, 300});
        // The fingers move apart from 100 to 120 px and turn a quarter turn around their centre.
        touch(screen, MotionEvent.ACTION_MOVE, new float[]{200, 240}, new float[]{200, 360});
        touch(screen, MotionEvent.ACTION_UP, new float[]{200, 240});
        PadLayout left = PrefsKt.readLayout(prefs(activity), "left");
        assertEquals(1.2f, left.scale, 1e-4f);
        assertEquals(90f, left.dialRotation, 1e-3f);
        assertEquals(before.horizontalBias, left.horizontalBias, 1e-4f);
        assertEquals(right, PrefsKt.readLayout(prefs(activity), "right"));
    }
}
