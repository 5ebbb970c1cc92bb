/*
 * Robolectric tests of the in-game text entry, with EngineOutput recording each engine call as a
 * printed line. open() runs before each test: it opens the entry with a label, a seed and a limit
 * of 10, then idles the main looper so posted UI work runs. Most checks compare the end of the
 * recorded log, so the order of the engine lines matters.
 */
package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextEntryTest {
    /**
     * printed() returns everything recorded so far, as "engine: ..." lines.
     */
    @Rule
    public final EngineOutput engine = new EngineOutput();
    private GameActivity activity;
    private TextEntry entry;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        entry = activity.textEntry;
        // The seed is 13 characters long, so the limit of 10 keeps its first 10.
        activity.openTextEntry("Driver name", "Marla Fenwood", 10);
        // The opening is posted, so the bar exists only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Button> buttons() {
        return SetupActivityTest.views(entry.bar, Button.class, new ArrayList<>());
    }

    private String engine() {
        return engine.printed();
    }

    @Test
    public void typedTextReachesTheEngineOnOk() {
        assertEquals(View.VISIBLE, entry.bar.getVisibility());
        assertEquals("Driver name", entry.labelView.getText().toString());
        // The seed is cut to the limit.
        assertEquals("Marla Fenw", entry.input.getText().toString());
        // After setText the cursor is at the start, so the typed x lands in front and the text
        // becomes "xAna", which is 4 of 10 characters.
        entry.input.setText("Ana");
        // A keyboard letter types into the bar, not the game.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X));
        assertEquals("4/10", entry.counterView.getText().toString());
        // No key reached the engine: the letter went to the bar.
        assertFalse(engine().contains("engine: key"));
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // The window is not resized for the keyboard; InsetsListener pads the overlay by the
        // keyboard inset instead.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, activity.getWindow().getAttributes().softInputMode);
        // Button 1 is OK, and button 0 is Cancel.
        buttons().get(1).performClick();
        assertTrue(engine().endsWith("engine: text entry open\nengine: text \"xAna\" true\nengine: text entry closed\n"));
        assertEquals(View.GONE, entry.bar.getVisibility());
        assertEquals(View.VISIBLE, entry.hintView.getVisibility());
        // A second OK sends nothing.
        buttons().get(1).performClick();
        assertTrue(engine().endsWith("engine: text entry closed\n"));
    }

    @Test
    public void cancelBackAndGamepadKeysSendOnce() {
        // Cancel sends the current text with false.
        buttons().get(0).performClick();
        assertTrue(engine().endsWith("engine: text \"Marla Fenw\" false\nengine: text entry closed\n"));
        activity.openTextEntry("Driver name", "", 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Back, seen before the keyboard handles it, cancels with the empty text.
        entry.input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(engine().endsWith("engine: text \"\" false\nengine: text entry closed\n"));
        activity.openTextEntry("Driver name", "B", 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Gamepad B reaches the engine as a pad key and cancels on its release; Done confirms.
        GameActivityTest.addGamepad(5, "Pad", "pad-5");
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0, 0, 5, 0)));
        assertTrue(engine().endsWith("engine: pad 5 down 97\n"));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, 0, 0, 5, 0)));
        assertTrue(engine().endsWith("engine: pad 5 up 97\nengine: text \"B\" false\nengine: text entry closed\n"));
        activity.openTextEntry("Driver name", "Done", 10);
        shadowOf(Looper.getMainLooper()).idle();
        entry.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(engine().endsWith("engine: text \"Done\" true\nengine: text entry closed\n"));
        // Once the entry is closed it no longer consumes gamepad keys.
        assertFalse(entry.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)));
    }

    @Test
    public void offerShowsTheHintAndEndHidesAll() {
        // Closes the entry that open() showed, so the offer starts from a closed entry.
        entry.submit(true);
        activity.offerTextEntry("Team");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("✎  Team", entry.hintView.getText().toString());
        assertEquals(View.VISIBLE, entry.overlay.getVisibility());
        activity.openTextEntry("Team", "", 5);
        // endTextEntry closes without sending text: the log shows open, then closed, with no text
        // line between.
        activity.endTextEntry();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, entry.overlay.getVisibility());
        assertFalse(entry.open);
        assertTrue(engine().endsWith("engine: text entry open\nengine: text entry closed\n"));
    }
}
