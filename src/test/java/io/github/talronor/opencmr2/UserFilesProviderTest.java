package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.KeyUtils;

/** The provider reached the way the Files app reaches it: DocumentsContract calls through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class UserFilesProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final String authority = KeyUtils.authority(context);
    private final File files = context.getFilesDir();

    private Uri doc(String id) {
        return DocumentsContract.buildDocumentUri(authority, id);
    }

    private Uri create(String parentId, String mimeType, String name) throws FileNotFoundException {
        return DocumentsContract.createDocument(resolver, doc(parentId), mimeType, name);
    }

    private Cursor query(Uri uri) {
        return resolver.query(uri, null, (Bundle) null, null);
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    @Test
    public void createsListsWritesReadsRenamesAndDeletes() throws Exception {
        Cursor roots = query(DocumentsContract.buildRootsUri(authority));
        assertTrue(roots.moveToFirst());
        assertEquals(Arrays.asList("user", "user", "Rally user files", "Saves and settings", "" + R.mipmap.ic_launcher, "19"),
                Arrays.asList(roots.getString(0), roots.getString(1), roots.getString(2), roots.getString(3), roots.getString(4), roots.getString(5)));
        assertEquals(Arrays.asList("Rally user files"), column(query(doc("user")), Document.COLUMN_DISPLAY_NAME));

        // An open listing is told of each change among the root's children, and only of those.
        int[] changes = {0};
        query(DocumentsContract.buildChildDocumentsUri(authority, "user")).registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri maps = create("user", Document.MIME_TYPE_DIR, "Maps");
        DocumentsContract.createDocument(resolver, maps, "text/plain", "track.txt");
        Uri save = create("user", "application/octet-stream", "a.sav");
        create("user", "text/plain", "B.txt");
        try (OutputStream out = resolver.openOutputStream(save)) {
            out.write("lap 1".getBytes());
        }
        try (InputStream in = resolver.openInputStream(save)) {
            assertEquals("lap 1", new String(in.readAllBytes()));
        }
        assertEquals("lap 1", new String(Files.readAllBytes(new File(files, "a.sav").toPath())));

        // Folders first, then names ignoring case; folders have no size.
        Cursor listing = query(DocumentsContract.buildChildDocumentsUri(authority, "user"));
        assertEquals(Arrays.asList("user/Maps", "user/a.sav", "user/B.txt"), column(listing, Document.COLUMN_DOCUMENT_ID));
        listing.moveToPosition(-1);
        assertEquals(Arrays.asList(null, "5", "0"), column(listing, Document.COLUMN_SIZE));

        assertEquals(doc("user/c.sav"), DocumentsContract.renameDocument(resolver, save, "c.sav"));
        assertTrue(DocumentsContract.deleteDocument(resolver, maps));
        List<String> left = Arrays.asList(files.list());
        left.sort(null);
        assertEquals(Arrays.asList("B.txt", "c.sav"), left);
        assertEquals(5, changes[0]);
    }

    @Test
    public void collisionsGetANumberBeforeTheExtension() throws Exception {
        List<Uri> created = new ArrayList<>();
        for (String[] request : new String[][] {{"save.dat", "application/octet-stream"}, {".cfg", "text/plain"},
                {"Maps.old", Document.MIME_TYPE_DIR}}) {
            for (int time = 0; time < 3; time++) {
                created.add(create("user", request[1], request[0]));
            }
        }
        assertEquals(Arrays.asList(doc("user/save.dat"), doc("user/save (1).dat"), doc("user/save (2).dat"),
                doc("user/.cfg"), doc("user/.cfg (1)"), doc("user/.cfg (2)"),
                doc("user/Maps.old"), doc("user/Maps.old (1)"), doc("user/Maps.old (2)")), created);
        // A rename never replaces another document.
        assertThrows(FileNotFoundException.class, () -> DocumentsContract.renameDocument(resolver, created.get(0), "save (1).dat"));
    }

    @Test
    public void refusesWhatLeavesTheFolder() throws Exception {
        Uri save = create("user", "text/plain", "a.txt");
        create("user", Document.MIME_TYPE_DIR, "Maps");
        Files.write(new File(files.getParentFile(), "secret.txt").toPath(), "key".getBytes());
        Files.createSymbolicLink(new File(files, "out").toPath(), files.getParentFile().toPath());
        assertNotNull(query(doc("user/a.txt")));
        // Unknown IDs, a ".." name even when it leads back inside, paths and symlinks that lead outside.
        for (String id : new String[] {"a.txt", "user/Maps/..", "user/../secret.txt", "user/out", "user/out/secret.txt"}) {
            assertNull(id, query(doc(id)));
        }
        assertThrows(FileNotFoundException.class, () -> resolver.openOutputStream(doc("user/out/secret.txt")));
        assertThrows(FileNotFoundException.class, () -> create("user/out", "text/plain", "b.txt"));
        assertThrows(FileNotFoundException.class, () -> DocumentsContract.renameDocument(resolver, save, ".."));
        // A slash would put the document in another folder.
        assertThrows(FileNotFoundException.class, () -> create("user", "text/plain", "Maps/b.txt"));
        assertThrows(FileNotFoundException.class, () -> DocumentsContract.renameDocument(resolver, save, "Maps/a.txt"));
        // The root itself stays.
        for (String root : new String[] {"user", "user/"}) {
            assertThrows(UnsupportedOperationException.class, () -> DocumentsContract.deleteDocument(resolver, doc(root)));
        }
        assertThrows(UnsupportedOperationException.class, () -> DocumentsContract.renameDocument(resolver, doc("user"), "x"));
        assertEquals(0, new File(files, "Maps").list().length);
        assertFalse(new File(files.getParentFile(), "b.txt").exists());
        assertEquals("key", new String(Files.readAllBytes(new File(files.getParentFile(), "secret.txt").toPath())));
    }

    @Test
    public void typesFallBackWhenTheMapHasNone() throws Exception {
        // "png" has no dot, so no extension either.
        String[][] cases = {{"Save.INI", "text/plain"}, {"debug.log", "text/plain"}, {"track.png", "image/png"},
                {"png", "application/octet-stream"}, {"Maps", Document.MIME_TYPE_DIR}};
        for (String[] type : cases) {
            String mimeType = type[1].equals(Document.MIME_TYPE_DIR) ? type[1] : "application/octet-stream";
            assertEquals(type[0], type[1], resolver.getType(create("user", mimeType, type[0])));
        }
    }

    @Test
    public void childTestGoesByIdPath() throws Exception {
        assertTrue(DocumentsContract.isChildDocument(resolver, doc("user/saves"), doc("user/saves")));
        assertTrue(DocumentsContract.isChildDocument(resolver, doc("user/saves"), doc("user/saves/a")));
        assertFalse(DocumentsContract.isChildDocument(resolver, doc("user/saves"), doc("user/savesX")));
        assertFalse(DocumentsContract.isChildDocument(resolver, doc("user"), doc("userX")));
    }
}
