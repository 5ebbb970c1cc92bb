package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

/** The import copied `bytes` of `total` bytes so far. */
class CopyingState(@JvmField val bytes: Long, @JvmField val total: Long)

/** The import finished and the game folder is complete. */
object ImportDone

open class InstallationException(message: String) : Exception(message)

class NoInstallationException(message: String) : InstallationException(message)

class MultipleInstallationsException(@JvmField val paths: List<String>) : InstallationException("Several installations: " + paths.joinToString())

class InvalidInstallationException(@JvmField val path: String, @JvmField val missing: List<*>) :
    InstallationException("The folder \"$path\" lacks " + missing.joinToString())

class NotEnoughSpaceException(@JvmField val neededBytes: Long, @JvmField val usableBytes: Long) :
    InstallationException("$neededBytes bytes needed, $usableBytes usable")

/** A folder found in the chosen tree, with its path relative to the tree. */
class TreeFolder(@JvmField val documentId: String, @JvmField val path: String)

object TextFunctions {
    /** Joins a parent path and a name; an empty parent gives the name alone. */
    @JvmStatic
    fun join(parent: String, separator: String, name: String): String = if (parent.isEmpty()) name else parent + separator + name
}

object InstallationScanner {
    /** The files a complete game folder holds, from required_files.txt beside this class. */
    @JvmField
    val requiredFiles: List<String> = InstallationScanner::class.java.getResourceAsStream("required_files.txt")!!
        .bufferedReader().readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }

    /** A folder lacking this many required files or more is not a candidate: it holds none of them. */
    @JvmField
    val missingLimit = requiredFiles.size

    /** The required files for which exists(root, path) is false. */
    @JvmStatic
    fun missingFiles(root: Any?, exists: (Any?, String) -> Boolean): List<String> = requiredFiles.filter { !exists(root, it) }
}

/** Kind 6: whether a required file exists under a local folder. */
class FilePredicate(@JvmField val kind: Int) : (Any?, String) -> Boolean {
    override fun invoke(root: Any?, path: String): Boolean = File(root as File, path).isFile
}

/** Kind 17: whether a required file exists under a folder of the chosen tree, followed name by name. */
class DocumentPredicate(@JvmField val tree: DocumentLister, @JvmField val kind: Int) : (Any?, String) -> Boolean {
    override fun invoke(root: Any?, path: String): Boolean {
        var documentId = root as String
        val names = path.split('/')
        for ((index, name) in names.withIndex()) {
            val child = tree.listChildren(documentId).firstOrNull { it.name == name && it.isDirectory == (index < names.size - 1) } ?: return false
            documentId = child.documentId
        }
        return true
    }
}

/** Kind 8: lists the documents of a tree the user picked. */
class DocumentLister(@JvmField val resolver: ContentResolver, @JvmField val treeUri: Uri, @JvmField val kind: Int) {
    fun listChildren(documentId: String): List<DocumentEntry> {
        val children = ArrayList<DocumentEntry>()
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_SIZE,
        )
        resolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId), projection, null, null)?.use {
            while (it.moveToNext()) {
                children.add(DocumentEntry(it.getString(0), it.getString(1) ?: "", it.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR, it.getLong(3)))
            }
        }
        return children
    }

    companion object {
        /** Adds each file under the folder as a (relative path, entry) pair. */
        @JvmStatic
        fun collectFiles(tree: DocumentLister, files: ArrayList<Any?>, documentId: String, prefix: String) {
            for (child in tree.listChildren(documentId)) {
                val path = TextFunctions.join(prefix, "/", child.name)
                if (child.isDirectory) collectFiles(tree, files, child.documentId, path) else files.add(Pair(path, child))
            }
        }
    }
}

/** Kind 4: each progress report becomes the import's state. */
class ProgressCallback(@JvmField val importer: ContextViewModel, @JvmField val kind: Int) {
    fun report(progress: Any?) {
        (importer as GameImportViewModel).state.value = progress
    }
}

/**
 * Imports the game's folder from a tree the user picked, off the main thread. state is null
 * before any import, then a ScanningState, CopyingState, ImportDone or the failure.
 */
class GameImportViewModel(context: Context) : ContextViewModel(context.applicationContext) {
    @JvmField val state = MutableValue(null)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    /** Whether an import is scanning or copying: another can't start until it ends. */
    fun isImporting(): Boolean = job?.isActive == true

    fun import(treeUri: Uri): Job? = if (isImporting()) null else scope.launch {
        try {
            invokeBlock(SuspendTask(this@GameImportViewModel, treeUri, null, 12), this)
            state.value = ImportDone
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            state.value = failure
        }
    }.also { job = it }

    override fun onCleared() {
        scope.cancel()
    }

    /** The game folder: `game` in the external files folder, or the internal one when there is none. */
    fun gameDir(): File = File(appContext.getExternalFilesDir(null) ?: appContext.filesDir, "game")

    fun isInstalled(): Boolean = InstallationScanner.missingFiles(gameDir(), FilePredicate(6)).isEmpty()
}
