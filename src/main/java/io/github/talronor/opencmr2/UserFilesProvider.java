/*
 * Exposes the app's private files folder through the Storage Access Framework as a single root
 * whose document ID is "user". Every document ID is either "user" or "user/" followed by the path
 * relative to that folder. getFileForDocId turns an ID into a File and checkInsideBase rejects
 * anything that resolves outside the folder, while getDocIdForFile does the reverse from canonical
 * paths. Every create, delete or rename notifies the parent's child-documents URI, the same URI
 * set on child listing cursors, so open listings refresh. baseDir is set in onCreate, and every
 * lookup fails until then.
 */
package io.github.talronor.opencmr2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.io.FilesKt;
import unnamed.FileOps;
import unnamed.KeyUtils;
import unnamed.ListHelpers;
import unnamed.MotionRangeSelector;
import unnamed.Objects2;
import unnamed.PathParser;
import unnamed.PathParts;
import unnamed.StringHelpers;

public final class UserFilesProvider extends DocumentsProvider {
    /**
     * Columns returned for queryRoots when the caller passes a null projection.
     */
    public static final String[] DEFAULT_ROOT_PROJECTION = {"root_id", "document_id", "title", "summary", "icon", "flags", "available_bytes"};
    /**
     * Columns returned for document queries when the caller passes a null projection.
     */
    public static final String[] DEFAULT_DOCUMENT_PROJECTION = {"document_id", "_display_name", "mime_type", "_size", "last_modified", "flags"};
    /**
     * Root folder of every document. It stays null until onCreate, and each reader throws through
     * throwUninitialized if it is still unset.
     */
    public File baseDir;

    /**
     * Directories get the document directory type. Files are looked up by lowercased extension, so
     * "Save.INI" is looked up as "ini". A name without a dot is looked up with an empty extension.
     * When the map has no match, ini, log and txt become text/plain and everything else
     * application/octet-stream.
     */
    public static String getMimeType(File file) {
        if (file.isDirectory()) {
            return "vnd.android.document/directory";
        }
        String name = file.getName();
        int lastDot = StringHelpers.lastDotIndex(name);
        String extension;
        if (lastDot == -1) {
            extension = "";
        } else {
            extension = name.substring(lastDot + 1, name.length());
        }
        String lowerExtension = extension.toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExtension);
        if (mimeType == null) {
            if (lowerExtension.equals("ini") || lowerExtension.equals("log") || lowerExtension.equals("txt")) {
                return "text/plain";
            }
            return "application/octet-stream";
        }
        return mimeType;
    }

    public final void includeFile(MatrixCursor cursor, String docId, File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(docId);
        }
        // Folders accept new children, files are writable
        int flags = file.isDirectory() ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : DocumentsContract.Document.FLAG_SUPPORTS_WRITE;
        // The root row never gets the delete or rename flags, which matches deleteDocument and
        // renameDocument refusing "user".
        if (!docId.equals("user")) {
            // Everything below the root can be deleted and renamed
            flags |= DocumentsContract.Document.FLAG_SUPPORTS_DELETE;
            flags |= DocumentsContract.Document.FLAG_SUPPORTS_RENAME;
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add("document_id", docId);
        String displayName;
        if (docId.equals("user")) {
            Context context = getContext();
            // The root shows a string resource as its name instead of the real folder name.
            displayName = context.getString(2131558430);
        } else {
            displayName = file.getName();
        }
        row.add("_display_name", displayName);
        row.add("mime_type", getMimeType(file));
        // Size is reported only for files; directories get a null size.
        row.add("_size", file.isDirectory() ? null : Long.valueOf(file.length()));
        row.add("last_modified", Long.valueOf(file.lastModified()));
        row.add("flags", Integer.valueOf(flags));
    }

    /**
     * Builds the same child-documents URI that queryChildDocuments sets as its notification URI,
     * so cursors listing this parent are told to reload.
     */
    public final void notifyChildrenChanged(String parentDocId) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        Context authorityContext = getContext();
        resolver.notifyChange(DocumentsContract.buildChildDocumentsUri(KeyUtils.authority(authorityContext), parentDocId), null);
    }

    /**
     * Rejects a target whose own name is empty, "." or "..". Otherwise both paths are made
     * canonical, so symlinks and ".." parts are resolved, and the target must equal the base or
     * start with every base segment. Comparing whole segments means base /d/files accepts
     * /d/files/saves/a but rejects /d/filesX/a, which a plain string prefix test would accept.
     * Failures, including IOException from getCanonicalFile, propagate undeclared through
     * sneakyThrow.
     */
    public final void checkInsideBase(File target) {
        try {
            String name = target.getName();
            if (name.length() == 0 || Objects2.areEqual(target.getName(), ".") || Objects2.areEqual(target.getName(), "..")) {
                throw new FileNotFoundException(target.getPath());
            }
            File baseDir = this.baseDir;
            if (baseDir == null) {
                Objects2.throwUninitialized("base");
                throw null;
            }
            File canonicalBase = baseDir.getCanonicalFile();
            File canonicalTarget = target.getCanonicalFile();
            if (!Objects2.areEqual(canonicalTarget, canonicalBase)) {
                PathParts targetParts = PathParser.parse(canonicalTarget);
                List targetSegments = targetParts.segments;
                PathParts baseParts = PathParser.parse(canonicalBase);
                List baseSegments = baseParts.segments;
                boolean inside = targetParts.root.equals(baseParts.root)
                        && targetSegments.size() >= baseSegments.size()
                        && targetSegments.subList(0, baseSegments.size()).equals(baseSegments);
                if (!inside) {
                    throw new FileNotFoundException(target.getPath());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        try {
            File parent = getFileForDocId(parentDocumentId);
            // A slash would place the new document in a different folder, so such names are
            // refused outright.
            if (StringHelpers.containsChar(displayName, '/')) {
                throw new FileNotFoundException(displayName);
            }
            File target = new File(parent, displayName);
            int index = 1;
            // Append " (n)" before the extension until the name is free
            while (target.exists()) {
                // The counter goes before the last dot, so "save.dat" becomes "save (1).dat" and
                // then "save (2).dat". Directories and names whose only dot is first (lastDot 0,
                // as in ".cfg") get it at the end, e.g. "Maps (1)". index keeps rising across
                // attempts and is never reset.
                int lastDot = StringHelpers.lastDotIndex(displayName);
                Integer dotIndex = lastDot;
                if (lastDot <= 0 || mimeType.equals("vnd.android.document/directory")) {
                    dotIndex = null;
                }
                String name;
                if (dotIndex == null) {
                    name = new StringBuilder(displayName).append(" (").append(index).append(")").toString();
                } else {
                    String baseName = displayName.substring(0, dotIndex.intValue());
                    String suffix = displayName.substring(dotIndex.intValue());
                    name = new StringBuilder(baseName).append(" (").append(index).append(")").append(suffix).toString();
                }
                target = new File(parent, name);
                index++;
            }
            // The containment check runs on the final chosen name, after the collision loop.
            checkInsideBase(target);
            // mkdir and createNewFile both return false when the file appears in the meantime or
            // cannot be made, and either case becomes a FileNotFoundException.
            if (mimeType.equals("vnd.android.document/directory") ? !target.mkdir() : !target.createNewFile()) {
                throw new FileNotFoundException("Cannot create ".concat(displayName));
            }
            notifyChildrenChanged(parentDocumentId);
            // The returned ID is computed from the created file, so it carries the " (n)" name if
            // one was chosen.
            return getDocIdForFile(target);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * "user" maps straight to baseDir. Any other ID must begin with "user/", and the rest is
     * resolved under baseDir, so "user/saves/a.sav" becomes baseDir/saves/a.sav. Every result, the
     * root included, passes through checkInsideBase before it is returned.
     */
    public final File getFileForDocId(String docId) {
        try {
            File target;
            if (docId.equals("user")) {
                target = this.baseDir;
                if (target == null) {
                    Objects2.throwUninitialized("base");
                    throw null;
                }
            } else {
                if (!docId.startsWith("user/")) {
                    throw new FileNotFoundException(docId);
                }
                File baseDir = this.baseDir;
                if (baseDir == null) {
                    Objects2.throwUninitialized("base");
                    throw null;
                }
                String targetPath = docId.startsWith("user/") ? docId.substring(5) : docId;
                target = new File(baseDir, targetPath);
            }
            checkInsideBase(target);
            return target;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void deleteDocument(String documentId) throws FileNotFoundException {
        // The ID is resolved and checked before anything is removed; deleteRecursively returning
        // false becomes FileNotFoundException.
        File file = getFileForDocId(documentId);
        // The resolved file is compared, so an ID such as "user/" that leads to the base folder
        // is refused as well.
        if (getDocIdForFile(file).equals("user")) {
            throw new UnsupportedOperationException("The user folder itself stays");
        }
        if (!FilesKt.deleteRecursively(file)) {
            throw new FileNotFoundException("Cannot delete ".concat(documentId));
        }
        File parentFile = file.getParentFile();
        // For a top-level item the parent is the base folder itself, which maps back to "user".
        notifyChildrenChanged(getDocIdForFile(parentFile));
    }

    /**
     * Computes the path of the file relative to the base from the normalized canonical segments of
     * both paths. Segments shared at the start are skipped, one ".." is added for each remaining
     * base segment, and the remaining file segments are then joined. Example: base /d/files and
     * file /d/files/saves/a share two segments, add no "..", and give "saves/a", so the ID is
     * "user/saves/a"; the base itself gives an empty path and therefore "user".
     */
    public final String getDocIdForFile(File file) {
        try {
            File canonicalFile = file.getCanonicalFile();
            File baseDir = this.baseDir;
            String relativePath = null;
            if (baseDir == null) {
                Objects2.throwUninitialized("base");
                throw null;
            }
            File canonicalBase = baseDir.getCanonicalFile();
            PathParts fileParts = FileOps.normalize(PathParser.parse(canonicalFile));
            List fileSegments = fileParts.segments;
            PathParts baseParts = FileOps.normalize(PathParser.parse(canonicalBase));
            List baseSegments = baseParts.segments;
            // Build the path of the file relative to the base folder
            relative: {
                if (fileParts.root.equals(baseParts.root)) {
                    int baseSize = baseSegments.size();
                    int fileSize = fileSegments.size();
                    int shorterSize = Math.min(fileSize, baseSize);
                    int common;
                    // common ends up as the count of leading segments shared by both paths.
                    for (common = 0; common < shorterSize && Objects2.areEqual(fileSegments.get(common), baseSegments.get(common)); common++) {}
                    StringBuilder commonPath = new StringBuilder();
                    int index = baseSize - 1;
                    if (common <= index) {
                        while (true) {
                            // A ".." left in the base segments cannot be turned into a relative
                            // step, so relativePath stays null and the IllegalArgumentException
                            // below is thrown.
                            if (Objects2.areEqual(((File) baseSegments.get(index)).getName(), "..")) {
                                break relative;
                            }
                            commonPath.append("..");
                            if (index != common) {
                                commonPath.append(File.separatorChar);
                            }
                            if (index == common) {
                                break;
                            }
                            index--;
                        }
                    }
                    if (common < fileSize) {
                        // A separator is needed only when ".." steps were written before the
                        // remaining file segments.
                        if (common < baseSize) {
                            commonPath.append(File.separatorChar);
                        }
                        List remaining = ListHelpers.dropFirst(common, fileSegments);
                        String separator = File.separator;
                        ListHelpers.joinTo(remaining, commonPath, separator);
                    }
                    relativePath = commonPath.toString();
                }
            }
            // Null here means the two paths have different roots or the base still contained "..".
            if (relativePath == null) {
                throw new IllegalArgumentException("this and base files have different roots: " + canonicalFile
                        + " and " + canonicalBase + ".");
            }
            if (relativePath.length() == 0) {
                return "user";
            }
            return "user/".concat(relativePath);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getDocumentType(String documentId) {
        return getMimeType(getFileForDocId(documentId));
    }

    @Override
    public final boolean isChildDocument(String parentDocumentId, String documentId) {
        // Pure string test with no file access. An ID counts as its own child, "user" owns every
        // "user/..." ID, and any other parent must be followed by a slash, so "user/saves/a" is
        // inside "user/saves" but "user/savesX" is not.
        return documentId.equals(parentDocumentId)
                || documentId.startsWith(parentDocumentId.equals("user") ? "user/" : parentDocumentId.concat("/"));
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        File filesDir = context.getFilesDir();
        // Every other method resolves paths against this folder.
        this.baseDir = filesDir;
        return true;
    }

    @Override
    public final ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        File file = getFileForDocId(documentId);
        // Only regular files can be opened; a folder fails with FileNotFoundException.
        if (file.isDirectory()) {
            throw new FileNotFoundException(documentId.concat(" is a folder"));
        }
        // The mode string, such as "r", "w" or "rw", is turned into open flags by parseMode.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public final Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        File parent = getFileForDocId(parentDocumentId);
        MatrixCursor result = new MatrixCursor(projection == null ? DEFAULT_DOCUMENT_PROJECTION : projection);
        // listFiles returns null when the parent is not a directory or cannot be read; that case
        // becomes an empty listing.
        File[] children = parent.listFiles();
        if (children == null) {
            children = new File[0];
        }
        MotionRangeSelector comparator = new MotionRangeSelector((byte) 10);
        if (children.length != 0) {
            // The copy is sorted, not the array listFiles returned; a single entry needs no sort.
            children = Arrays.copyOf(children, children.length);
            if (children.length > 1) {
                Arrays.sort(children, comparator);
            }
        }
        List<File> list = Arrays.asList(children);
        for (File child : list) {
            // Each child's ID comes from its canonical path, so the listed IDs match those
            // getFileForDocId accepts.
            includeFile(result, getDocIdForFile(child), child);
        }
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        Context authorityContext = getContext();
        result.setNotificationUri(resolver, DocumentsContract.buildChildDocumentsUri(KeyUtils.authority(authorityContext), parentDocumentId));
        return result;
    }

    @Override
    public final Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        // The ID is resolved first, so an unknown or outside ID throws before any row is added.
        MatrixCursor result = new MatrixCursor(projection == null ? DEFAULT_DOCUMENT_PROJECTION : projection);
        includeFile(result, documentId, getFileForDocId(documentId));
        return result;
    }

    @Override
    public final Cursor queryRoots(String[] projection) {
        Context context = getContext();
        MatrixCursor result = new MatrixCursor(projection == null ? DEFAULT_ROOT_PROJECTION : projection);
        MatrixCursor.RowBuilder row = result.newRow();
        row.add("root_id", "user");
        row.add("document_id", "user");
        row.add("title", context.getString(2131558430));
        // The root row's title and summary come from string resources.
        row.add("summary", context.getString(2131558595));
        row.add("icon", Integer.valueOf(2131492864));
        // Supports create, local only, supports child checks
        row.add("flags", Integer.valueOf(DocumentsContract.Root.FLAG_SUPPORTS_CREATE | DocumentsContract.Root.FLAG_LOCAL_ONLY | DocumentsContract.Root.FLAG_SUPPORTS_IS_CHILD));
        File baseDir = this.baseDir;
        if (baseDir == null) {
            Objects2.throwUninitialized("base");
            throw null;
        }
        // Free space is read fresh on every query from the base folder's file system.
        row.add("available_bytes", Long.valueOf(baseDir.getFreeSpace()));
        return result;
    }

    @Override
    public final String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        if (documentId.equals("user")) {
            throw new UnsupportedOperationException("The user folder itself keeps its name");
        }
        // The ID is resolved and checked first. The new name must contain no slash, and the
        // renamed file stays in the same parent and is checked again.
        File file = getFileForDocId(documentId);
        if (StringHelpers.containsChar(displayName, '/')) {
            throw new FileNotFoundException(displayName);
        }
        File renamed = new File(file.getParentFile(), displayName);
        checkInsideBase(renamed);
        // An existing target is refused before renameTo runs, so a rename never replaces another
        // document.
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new FileNotFoundException("Cannot rename to ".concat(displayName));
        }
        File parentFile = file.getParentFile();
        notifyChildrenChanged(getDocIdForFile(parentFile));
        // Because IDs are paths, a rename changes the ID, and the caller receives the new one.
        return getDocIdForFile(renamed);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original checked exception propagates
        // unchanged. The RuntimeException return type is never produced; it only lets callers
        // write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
