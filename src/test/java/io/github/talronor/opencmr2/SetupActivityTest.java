/*
 * Robolectric tests that drive SetupActivity through its buttons and read its screen back as text.
 * views walks a view tree and collects views of one type, texts joins every TextView's text, pick
 * taps Import and answers the tree picker, and await polls the screen until a pattern shows.
 * importWaiting sets up a game folder whose rally.exe is a named pipe, so the copy stalls until
 * the test writes to it. This lets a test act while an import is still running.
 */
package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.GameImportTest;
import unnamed.KeyUtils;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    /**
     * Pre-order walk: a matching view is added before its children, so buttons come out in layout
     * order, which the tests index into. The given list is filled and returned, so callers pass a
     * fresh one.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                views(((ViewGroup) view).getChildAt(index), type, found);
            }
        }
        return found;
    }

    /**
     * Each view's text is followed by one newline, so a pattern can match across several views.
     */
    static String texts(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void showsItsActions() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        List<Button> buttons = views(activity.getWindow().getDecorView(), Button.class, new ArrayList<>());
        List<String> labels = new ArrayList<>();
        for (Button button : buttons) {
            labels.add(button.getText().toString());
        }
        // This order fixes the indices used below: 0 Import, 1 Play, 2 Controllers, 3 User files.
        assertEquals(List.of("Import game files", "Play", "Controllers", "User files"), labels);
        // Nothing is imported yet, so the game can't start.
        assertFalse(buttons.get(1).isEnabled());
        buttons.get(2).performClick();
        assertEquals(ControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With activity checking on, a start that no activity can resolve fails, so the User files
        // tap below falls back to its toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        buttons.get(3).performClick();
        assertEquals(activity.getString(R.string.setup_files_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** Taps Import and picks a folder. */
    static void pick(SetupActivity activity, String documentId) {
        views(activity.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(0).performClick();
        // Pops the request the Import tap made; the next call sees only later requests.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Hands back a tree URI for the given document id, as a picker result would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(KeyUtils.authority(activity), documentId)));
    }

    /** Waits until the screen shows the pattern, and returns its texts. */
    static String await(SetupActivity activity, String pattern) throws InterruptedException {
        // Tries up to 500 times at 20 ms each, idling the main looper so posted updates land. (?s)
        // lets the match span newlines, and the group keeps an alternation such as
        // "lacks|failed|found" whole. On timeout it still returns the screen, so the caller's
        // assertion shows what was there.
        for (int wait = 0; wait < 500 && !texts(activity).matches("(?s).*(" + pattern + ").*"); wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return texts(activity);
    }

    /** Imports a game whose rally.exe is a named pipe, which holds the copy until it is written. */
    static File importWaiting(SetupActivity activity) throws Exception {
        // The folder sits under downloads, and pick chooses the tree by the document id
        // user/downloads.
        File game = new File(activity.getFilesDir(), "downloads/Game");
        GameImportTest.install(game, "rally.exe");
        GameImportTest.allowSpace(activity);
        // install's second argument names the required file it leaves out, as the last test shows;
        // mkfifo then puts a pipe in its place. Reading the pipe blocks until a writer opens it.
        new ProcessBuilder("mkfifo", game + "/rally.exe").start().waitFor();
        pick(activity, "user/downloads");
        return new File(game, "rally.exe");
    }

    @Test
    public void importsOnceAtATimeThenPlays() throws Exception {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        File pipe = importWaiting(activity);
        List<Button> buttons = views(activity.getWindow().getDecorView(), Button.class, new ArrayList<>());
        // While the copy waits on the pipe, a second Import tap must start no picker.
        buttons.get(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Opening and closing the pipe for writing gives the reader an empty end of file, so the
        // copy can finish.
        new FileOutputStream(pipe).close();
        assertTrue(await(activity, "imported").contains("files were imported."));
        assertTrue(new File(activity.getExternalFilesDir(null), "game/data/cars.pak").isFile());
        assertTrue(buttons.get(1).isEnabled());
        buttons.get(1).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenFollowsTheRunningImport() throws Exception {
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        File pipe = importWaiting(controller.get());
        // Waiting for "Copying" makes sure the copy is under way when the screen is rebuilt. The
        // rebuilt screen must then show that running import.
        await(controller.get(), "Copying");
        SetupActivity recreated = controller.recreate().get();
        assertTrue(texts(recreated).contains("Copying"));
        new FileOutputStream(pipe).close();
        assertTrue(await(recreated, "imported").contains("files were imported."));
    }

    @Test
    public void namesTheFileAnIncompleteFolderLacks() throws Exception {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        GameImportTest.install(new File(activity.getFilesDir(), "downloads/Game"), "data/cars.pak");
        pick(activity, "user/downloads");
        // Any outcome ends the wait, and the screen text is the assertion's message.
        String screen = await(activity, "lacks|failed|found");
        assertTrue(screen, screen.contains("Game, lacks:\ndata/cars.pak"));
        assertFalse(views(activity.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(1).isEnabled());
    }
}
