/*
 * Checks GameActivity under Robolectric against the lines the engine prints, captured by
 * EngineOutput. The tests cover starting the engine with the game data folder, turning Back into
 * key 111 down and then up, using a stored controller mapping only when exactly one connected
 * device matches, and leaving out the controls when SDL fails to load. addGamepad and MotionAxes
 * are shared with ControllerActivityTest, so both tests register the same gamepad.
 */
package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Rule
    public final EngineOutput engine = new EngineOutput();

    public static InputDevice addGamepad(int id, String name, String descriptor) {
        // The X and Y sticks range from -1 to 1 with flat 0.1, while the hat and the trigger have
        // no flat. The vendor and product ids are the ones the tests pass to getControllerMapping.
        InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name).setVendorId(0x45e).setProductId(0x2ea)
                .setDescriptor(descriptor).setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionAxes.X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .addMotionRange(MotionAxes.Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .addMotionRange(MotionAxes.HAT_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionAxes.RTRIGGER, InputDevice.SOURCE_JOYSTICK, 0f, 1f, 0f, 0f, 0f)
                .build();
        // Registered on the shadow InputManager, so device lookups through the application's
        // InputManager find it.
        InputManager manager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        ((ShadowInputManager) Shadow.extract(manager)).addInputDevice(device);
        return device;
    }

    /** The axes the made-up gamepad has. */
    public static final class MotionAxes {
        public static final int X = 0, Y = 1, HAT_X = 15, RTRIGGER = 18;
    }

    @Test
    public void startsTheEngineAndSendsBackAsEscape() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        String data = new File(activity.getExternalFilesDir(null), "game").getAbsolutePath();
        // The start line names the game folder under the external files directory as the data
        // path.
        assertTrue(engine.printed().contains("engine: main --data " + data + "\n"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Right after Back is released only the down has gone out; the up arrives later, and is
        // seen once the looper has run 100 ms on.
        assertTrue(engine.printed().endsWith("engine: key down 111\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(engine.printed().endsWith("engine: key down 111\nengine: key up 111\n"));
        // Back does not close the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void findsTheMappingOfTheOneMatchingController() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        addGamepad(7, "Pad", "pad-7");
        activity.getSharedPreferences("controllers", 0).edit().putString("pad-7", "a:b0,leftx:a0").commit();
        assertEquals("a:b0,leftx:a0", activity.getControllerMapping("Pad", 0x45e, 0x2ea));
        // A lone vendor and product match is used whatever its name.
        assertEquals("a:b0,leftx:a0", activity.getControllerMapping("Other", 0x45e, 0x2ea));
        // A different product id matches no device and gives an empty mapping.
        assertEquals("", activity.getControllerMapping("Pad", 0x45e, 0x1));
        // Two identical pads can't be told apart.
        addGamepad(8, "Pad", "pad-8");
        assertEquals("", activity.getControllerMapping("Pad", 0x45e, 0x2ea));
    }

    @Test
    public void addsNoControlsWhenALibraryFailsToLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getCacheDir(), "lib");
        folder.mkdirs();
        // A plain text file named as the SDL3 library, so that loading it fails.
        Files.write(new File(folder, System.mapLibraryName("SDL3")).toPath(), "not a library".getBytes());
        context.getApplicationInfo().nativeLibraryDir = folder.getAbsolutePath();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // After the failed load, the activity leaves both the touch overlay and the text entry
        // null.
        assertNull(activity.touchOverlay);
        assertNull(activity.textEntry);
    }
}
