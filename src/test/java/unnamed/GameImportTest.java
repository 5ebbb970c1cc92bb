package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.provider.DocumentsContract;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import kotlin.Unit;

/** The import's search and copy rules, run through SuspendTask kind 12. */
@RunWith(RobolectricTestRunner.class)
public class GameImportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes every required file under folder, leaving out one path (or none). */
    public static void install(File folder, String leftOut) throws IOException {
        for (String path : InstallationScanner.requiredFiles) {
            File file = new File(folder, path);
            file.getParentFile().mkdirs();
            if (!path.equals(leftOut)) {
                Files.write(file.toPath(), path.getBytes());
            }
        }
    }

    public static void allowSpace(Context context) {
        // 100 000 blocks of 4 KiB free.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 200000, 100000, 100000);
    }

    private Object importTree(String documentId) {
        SuspendTask task = new SuspendTask(new GameImportViewModel(context),
                DocumentsContract.buildTreeDocumentUri(KeyUtils.authority(context), documentId), null, (byte) 12);
        return task.invokeSuspend(Unit.INSTANCE);
    }

    private File user(String path) {
        return new File(context.getFilesDir(), path);
    }

    @Test
    public void copiesTheOneCompleteFolderAndReplacesTheOldGame() throws Exception {
        install(user("tree/a/b/Game"), null);
        File old = new File(context.getExternalFilesDir(null), "game/old.sav");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[10]);
        allowSpace(context);
        assertEquals(Unit.INSTANCE, importTree("user/tree"));
        File game = new File(context.getExternalFilesDir(null), "game");
        assertEquals("data/sound/engine.bnk", new String(Files.readAllBytes(new File(game, "data/sound/engine.bnk").toPath())));
        assertFalse(old.exists());
        assertFalse(new File(context.getExternalFilesDir(null), "game.import").exists());
    }

    @Test
    public void findsNoneInAnEmptyTree() {
        user("tree/empty").mkdirs();
        assertThrows(NoInstallationException.class, () -> importTree("user/tree"));
    }

    @Test
    public void refusesTwoCompleteFolders() throws Exception {
        install(user("tree/one"), null);
        install(user("tree/two/Game"), null);
        MultipleInstallationsException thrown = assertThrows(MultipleInstallationsException.class, () -> importTree("user/tree"));
        assertEquals(List.of("one", "two/Game"), thrown.paths);
    }

    @Test
    public void namesTheClosestFolderAndWhatItLacks() throws Exception {
        install(user("tree/far"), "data/cars.pak");
        user("tree/far/data/tracks.pak").delete();
        install(user("tree/near"), "rally.exe");
        InvalidInstallationException thrown = assertThrows(InvalidInstallationException.class, () -> importTree("user/tree"));
        assertEquals("near", thrown.path);
        assertEquals(List.of("rally.exe"), thrown.missing);
    }

    @Test
    public void searchesThreeLevelsDownAndSkipsHiddenFolders() throws Exception {
        install(user("tree/1/2/3/4"), null);
        install(user("tree/.hidden"), null);
        assertThrows(NoInstallationException.class, () -> importTree("user/tree"));
        install(user("tree/1/2/3"), null);
        allowSpace(context);
        assertEquals(Unit.INSTANCE, importTree("user/tree"));
    }

    @Test
    public void refusesWhenTheCopyWouldNotFit() throws Exception {
        install(user("tree/Game"), null);
        // The old game stays on disk while the copy is made, so its 128 MiB free nothing.
        File old = new File(context.getExternalFilesDir(null), "game/old.dat");
        old.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(old, "rw")) {
            file.setLength(1L << 27);
        }
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100, 10, 10);
        NotEnoughSpaceException thrown = assertThrows(NotEnoughSpaceException.class, () -> importTree("user/tree"));
        assertEquals(40960, thrown.usableBytes);
    }
}
