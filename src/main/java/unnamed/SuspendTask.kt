/*
 * Bundles many short suspend blocks into one continuation class and picks one by the numeric kind:
 * emitting interactions, collecting flows, scrolling, animating, hiding a sheet, importing a game
 * installation from a document tree, and releasing a view's composer tag. A call enters through
 * invoke, which asks create for a fresh SuspendTask of the same kind carrying the captured first
 * and second values, then runs that task's invokeSuspend with Unit as the starting result. Inside
 * invokeSuspend, the started flag splits each branch into a first step and a resume step. The
 * first step sets started, makes one suspending call with the task itself as continuation, and
 * passes COROUTINE_SUSPENDED back up when that call suspends. On resumption the same method runs
 * again with started true, so it checks the incoming result and finishes any tail work. Some
 * branches clear first or replace it with a Job during a run, so each task object serves a single
 * run.
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.os.StatFs
import android.provider.DocumentsContract
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.NoSuchElementException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * Several two-argument suspend blocks sharing one class; [kind] selects the block that
 * [invokeSuspend] runs, [first] and [second] hold its captured values.
 */
class SuspendTask : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /**
     * False until the first step is about to make its suspending call; when the continuation is
     * resumed it sends invokeSuspend down the resume path instead of starting the work again.
     */
    @JvmField
    var started = false

    /**
     * Chooses the branch in invoke, create and invokeSuspend; 0 to 17 have their own branches, and
     * any other value takes the view-composer branch, which create rebuilds as kind 18.
     */
    @JvmField
    val kind: Byte

    /**
     * Holds the captured receiver, or for kinds 4, 5, 9, 10 and 17 the argument passed to invoke,
     * which create stores here; kinds 4, 5 and 17 clear it before suspending and kind 9 swaps it
     * for the Job it launches.
     */
    @JvmField
    var first: Any? = null

    /**
     * The payload fixed at construction; every branch of create passes it on to the new task, cast
     * to the type its kind expects.
     */
    @JvmField
    val second: Any?

    constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, kind: Byte) : super(2, completion) {
        // Used when both values are known up front; create copies this task's first into the new
        // one.
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Leaves first null so that create can fill it afterwards with the value handed to invoke.
     */
    constructor(second: Any?, completion: Continuation<Any?>?, kind: Byte) : super(2, completion) {
        this.kind = kind
        this.second = second
    }

    /**
     * Builds a fresh task through create and runs its first step at once; the casts on value throw
     * ClassCastException when the argument is not of the type the kind expects.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val kind = this.kind
        val unit = Unit
        return when (kind.toInt()) {
            4 -> {
                val scope = value as ChannelProducer
                (create(completion as Continuation<Any?>?, scope) as SuspendTask).invokeSuspend(unit)
            }
            5 -> {
                val collector = value as ValueCollector
                (create(completion as Continuation<Any?>?, collector) as SuspendTask).invokeSuspend(unit)
            }
            7 -> {
                val scope = value as CoroutineScope
                (create(completion as Continuation<Any?>?, scope) as SuspendTask).invokeSuspend(unit)
                COROUTINE_SUSPENDED
            }
            // Kind 17 passes its argument uncast, since create only stores it in first for
            // emission.
            17 -> (create(completion as Continuation<Any?>?, value) as SuspendTask).invokeSuspend(unit)
            else -> {
                val scope = value as CoroutineScope
                (create(completion as Continuation<Any?>?, scope) as SuspendTask).invokeSuspend(unit)
            }
        }
    }

    /**
     * Returns a new task of the same kind; kinds 4, 5, 9, 10 and 17 take value as their first, and
     * all other kinds copy this task's first, so the receiver comes from the prototype and not
     * from the argument.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        val kind = this.kind
        val payload = this.second
        return when (kind.toInt()) {
            0 -> SuspendTask(first as InteractionSink, payload as StartInteraction, completion, 0)
            1 -> SuspendTask(first as InteractionSink, payload as StopInteraction, completion, 1)
            2 -> SuspendTask(first as SourceFlow, payload as TargetState, completion, 2)
            3 -> SuspendTask(first as StateSource, payload as StateCollector, completion, 3)
            4 -> {
                val task = SuspendTask(payload as FlowSource, completion, 4)
                task.first = value
                task
            }
            5 -> {
                val task = SuspendTask(payload as FlowSource, completion, 5)
                task.first = value
                task
            }
            6 -> SuspendTask(first as SheetState, payload as Runnable, completion, 6)
            7 -> SuspendTask(first as SharedEventFlow, payload as EventHandler, completion, 7)
            8 -> SuspendTask(first as ScrollableHolder, payload as Function2<*, *, *>, completion, 8)
            9 -> {
                val task = SuspendTask(payload as SuspendAction, completion, 9)
                task.first = value
                task
            }
            10 -> {
                val task = SuspendTask(payload as DialogHost, completion, 10)
                task.first = value
                task
            }
            11 -> SuspendTask(first as ScrollRequest, payload as ScrollNode, completion, 11)
            12 -> SuspendTask(first as GameImportViewModel, payload as Uri, completion, 12)
            13 -> SuspendTask(first as PagerScrollState, payload as ScrollBlock, completion, 13)
            14 -> SuspendTask(first as EventFlow, payload as EventTarget, completion, 14)
            15 -> SuspendTask(first as AnimationHolder, payload as AnimSpec, completion, 15)
            16 -> SuspendTask(first as TouchPadView, payload as TouchPadOverlay, completion, 16)
            17 -> {
                val task = SuspendTask(payload as ValueCollector, completion, 17)
                task.first = value
                task
            }
            else -> SuspendTask(first as ViewComposer, payload as View, completion, 18)
        }
    }

    /**
     * Runs the step the kind and the started flag select. A branch returns COROUTINE_SUSPENDED
     * when its call suspended; otherwise it returns the branch's own result, which is Unit for
     * most kinds.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        var outcome: Any? = Unit
        val payload = this.second
        val suspended = COROUTINE_SUSPENDED
        return when (kind.toInt()) {
            // Emits the start interaction into the sink and completes with Unit when emit does not
            // suspend.
            0 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val sink = first as InteractionSink
                    val interaction = payload as StartInteraction
                    // Set before emit: if emit suspends, the resumed call must only check the
                    // result and must not emit a second time.
                    this.started = true
                    if (sink.emit(interaction, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Same shape as kind 0, but emits the stop interaction.
            1 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val sink = first as InteractionSink
                    val interaction = payload as StopInteraction
                    this.started = true
                    if (sink.emit(interaction, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Collects the source flow into a collector built around the target state.
            2 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val source = first as SourceFlow
                    val target = payload as TargetState
                    // The collector wraps target, so every value the flow emits goes to it.
                    val collector = CollectorLambda(target, 4)
                    this.started = true
                    if (FlowFunctions.collect(source, collector, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Collects the state source directly into the given collector.
            3 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val source = first as StateSource
                    val collector = payload as StateCollector
                    this.started = true
                    if (FlowFunctions.collect(source, collector, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Collects the flow source into a ChannelCollector wrapping the channel producer taken
            // from first.
            4 -> {
                val scope = first as ChannelProducer?
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val source = payload as FlowSource
                    // first is cleared before suspending so the task holds no reference to the
                    // producer; the local scope still carries it into the collector.
                    first = null
                    this.started = true
                    val collected = source.collect(ChannelCollector(scope), this as Continuation<Any?>)
                    if (collected === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Collects the flow source into the value collector that invoke stored in first,
            // clearing first before the call.
            5 -> {
                val collector = first as ValueCollector?
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val source = payload as FlowSource
                    first = null
                    this.started = true
                    if (source.collect(collector, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Animates the sheet's offset, then hides it and runs the callback, whether the
            // animation finished at once or after a resume.
            6 -> {
                val sheet = first as SheetState
                val started = this.started
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val animator = sheet.offsetAnimator
                    this.started = true
                    // The argument is the negated current offset; for example an offset of 120
                    // passes -120.
                    val animated = animator.animate(0.0f - animator.offset, this)
                    if (animated === suspended) {
                        return suspended
                    }
                }
                // Reached only when the animation completed; a failed result is thrown just above,
                // which skips hiding the sheet and the callback.
                sheet.visibility.state.value = false
                (payload as Runnable).run()
                outcome
            }
            // Collects the shared event flow, passing each event to the handler through a
            // HandlerCollector.
            7 -> {
                val started = this.started
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow: HotFlow = first as SharedEventFlow
                    val handler = payload as EventHandler
                    val collector = HandlerCollector(handler, 2)
                    this.started = true
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                // Collecting a hot flow is not expected to return, so a return without suspension,
                // or a resume without failure, ends by throwing.
                throw NothingValueException()
            }
            // Runs the captured block as a scroll on the holder's scroll controller at user-input
            // priority.
            8 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val controller = (first as ScrollableHolder).scrollController
                    val block = payload as Function2<*, *, *>
                    this.started = true
                    if (controller.scroll(InputPriority.UserInput, block, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Launches a job in the given scope, runs the action, and cancels the job once the
            // action ends, whether it returns or throws.
            9 -> {
                val started = this.started
                val job: Job
                val value: Any?
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the job comes back from first, where the first step stored it
                    // before suspending.
                    job = first as Job
                    value = try {
                        ResultChecks.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        // A failed result cancels the job before the error propagates, so the job
                        // does not outlive the action.
                        job.cancel(null)
                        throw e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    job = Objects2.launch(first as CoroutineScope, null, LaunchedBlock(2, null), 3)
                    value = try {
                        val action = payload as SuspendAction
                        // The job replaces the scope in first because the resume step needs the
                        // job to cancel it, not the scope.
                        first = job
                        this.started = true
                        val ran = action.run(this)
                        if (ran === suspended) {
                            return suspended
                        }
                        ran
                    } catch (e: Throwable) {
                        job.cancel(null)
                        throw e
                    }
                }
                // Cancels the job once the action has succeeded; the action's result becomes the
                // task's result.
                job.cancel(null)
                value
            }
            // Runs a RunnerBlock for the dialog host and the scope through the host controller's
            // runner, with this task as continuation.
            10 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = first as CoroutineScope
                    val host = payload as DialogHost
                    val runner = host.controller.runner
                    val block = RunnerBlock(host, scope, 2)
                    this.started = true
                    TaskRunner.runExclusive(runner, block, this)
                    outcome = suspended
                }
                outcome
            }
            // Dispatches the request's offset to the scroll node's controller, negated when the
            // request is reversed.
            11 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val request = first as ScrollRequest
                    // With reverse set, an offset of (10, 20) is scaled by -1 and becomes (-10,
                    // -20); otherwise it passes unchanged.
                    val factor = if (request.reverse) -1.0f else 1.0f
                    val controller = (payload as ScrollNode).scrollController
                    val delta = OffsetMath.times(request.offset, factor)
                    this.started = true
                    if (controller.dispatchScroll(delta, false, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Imports a game installation from the chosen document tree. It searches the tree for
            // a folder that holds every required file, copies that folder into a staging
            // directory, checks the copy, and then moves it into place as the game directory.
            12 -> {
                val importer: ContextViewModel = first as GameImportViewModel
                val started = this.started
                if (!started) {
                    ResultChecks.throwOnFailure(result)
                    val requiredFiles = InstallationScanner.requiredFiles
                    val context = importer.appContext
                    val treeUri = payload as Uri
                    val progress = ProgressCallback(importer, 4)
                    this.started = true
                    // Reports the scanning state before the tree walk starts, so the UI shows
                    // progress while the search runs.
                    progress.report(ScanningState.INSTANCE)
                    val contentResolver = context.contentResolver
                    val tree = DocumentLister(contentResolver, treeUri, 8)
                    val treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
                    // The root gets an empty path; each child path is the parent path joined to
                    // the child name with "/".
                    val root = TreeFolder(treeDocumentId, "")
                    // Holds pairs of folder and depth, starting with the root at depth 0, so the
                    // walk is breadth-first.
                    val queue = ArrayDeque<Any?>(listOf(Pair(root, 0)))
                    val installations = ArrayList<TreeFolder>()
                    var visited = 0
                    var best: Pair<*, *>? = null
                    // Breadth-first search of the tree for folders holding a complete installation
                    while (!queue.isEmpty()) {
                        val next = visited + 1
                        // Stops after 512 folders have been taken from the queue, which bounds the
                        // walk on large trees.
                        if (visited >= 512) {
                            break
                        }
                        val item = queue.removeFirst() as Pair<*, *>
                        val entry = item.first as TreeFolder
                        val depth = (item.second as Number).toInt()
                        // Lists the required files that are absent from this folder, checking them
                        // against the document tree.
                        val missing = InstallationScanner.missingFiles(entry.documentId, DocumentPredicate(tree, 17))
                        // A complete folder is recorded and not searched further, so nested copies
                        // inside it are never found.
                        if (missing.isEmpty()) {
                            installations.add(entry)
                            visited = next
                            continue
                        }
                        val size = missing.size
                        // Tracks the incomplete folder with the fewest missing files for the error
                        // message; a first candidate must miss fewer than missingLimit files. For
                        // example, with a limit of 3, a folder missing 2 becomes best, a later one
                        // also missing 2 does not replace it, and one missing 1 does.
                        val bestMissing = best?.second as List<*>?
                        val limit = bestMissing?.size ?: InstallationScanner.missingLimit
                        if (size < limit) {
                            best = Pair(entry, missing)
                        }
                        // Children are queued only from depths 0 to 2, so folders down to depth 3
                        // are checked.
                        if (depth != 3) {
                            val children = tree.listChildren(entry.documentId)
                            val childCount = children.size
                            var index = 0
                            while (index < childCount) {
                                val child = children[index] as DocumentEntry
                                index++
                                val isDirectory = child.isDirectory
                                val name = child.name
                                // Only directories are queued, and names starting with '.' are
                                // skipped; an empty name still passes.
                                if (isDirectory && (name.length <= 0 || !name[0].equals('.', false))) {
                                    val childEntry = TreeFolder(child.documentId, TextFunctions.join(entry.path, "/", name))
                                    queue.addLast(Pair(childEntry, depth + 1))
                                }
                            }
                        }
                        visited = next
                    }
                    val count = installations.size
                    // No complete folder found: control falls through to the failure built from
                    // the closest candidate.
                    if (count != 0) {
                        // More than one complete folder is ambiguous, so the import stops and
                        // reports every candidate path.
                        if (count != 1) {
                            val capacity = CollectionFunctions.sizeOrDefault(installations)
                            val paths = ArrayList<String>(capacity)
                            val installationCount = installations.size
                            var index = 0
                            while (index < installationCount) {
                                val installation = installations[index]
                                index++
                                paths.add(installation.path)
                            }
                            throw MultipleInstallationsException(paths)
                        }
                        val single = installations.size
                        if (single == 0) {
                            throw NoSuchElementException("List is empty.")
                        }
                        if (single == 1) {
                            val installation = installations[0]
                            val rootId = installation.documentId
                            val files = ArrayList<Any?>()
                            // Fills files with pairs of relative path and document entry for
                            // everything under the installation folder; the entry sizes add up to
                            // the total that is copied.
                            DocumentLister.collectFiles(tree, files, rootId, "")
                            val fileCount = files.size
                            var index = 0
                            var totalBytes = 0L
                            while (index < fileCount) {
                                val file = files[index]
                                index++
                                totalBytes += ((file as Pair<*, *>).second as DocumentEntry).size
                            }
                            // Uses the app's external files directory and falls back to the
                            // internal files directory when external storage is unavailable.
                            val gameParent = context.getExternalFilesDir(null) ?: context.filesDir
                            val gameDir = File(gameParent, "game")
                            val importParent = context.getExternalFilesDir(null) ?: context.filesDir
                            val importDir = File(importParent, "game.import")
                            // Removes any staging directory left from an earlier attempt before
                            // copying starts.
                            importDir.deleteRecursively()
                            val statParent = context.getExternalFilesDir(null) ?: context.filesDir
                            val path = statParent.path
                            val availableBytes = StatFs(path).availableBytes
                            // The current installation stays until the copy is checked, so its
                            // space does not count as free
                            val usableBytes = availableBytes
                            // Requires 64 MiB of headroom beyond the copied size. For example, 2
                            // GiB to copy with 2.5 GiB free gives about 2.06 GiB needed, so the
                            // import goes ahead.
                            val neededBytes = totalBytes + 67108864L
                            // Fails before copying anything when the volume is short of space,
                            // reporting both the needed and the usable byte counts.
                            if (usableBytes < neededBytes) {
                                throw NotEnoughSpaceException(neededBytes, usableBytes)
                            }
                            try {
                                // One 1 MiB buffer is reused for every file.
                                val buffer = ByteArray(1048576)
                                progress.report(CopyingState(0L, totalBytes))
                                var lastReported = 0L
                                var copied = 0L
                                var fileIndex = 0
                                while (fileIndex < fileCount) {
                                    val file = files[fileIndex] as Pair<*, *>
                                    fileIndex++
                                    val relativePath = file.first as String
                                    val child = file.second as DocumentEntry
                                    val target = File(importDir, relativePath)
                                    val parentFile = target.parentFile
                                    // Creates the folders for nested relative paths before the
                                    // output file is opened.
                                    parentFile.mkdirs()
                                    val documentId = child.documentId
                                    // Opens each document through a URI built from the tree URI
                                    // and its document id; a null stream becomes an IOException.
                                    val stream = (tree.resolver as ContentResolver)
                                        .openInputStream(DocumentsContract.buildDocumentUriUsingTree(tree.treeUri as Uri, documentId))
                                        ?: throw IOException("Cannot open $documentId")
                                    stream.use {
                                        FileOutputStream(target).use { output ->
                                            while (true) {
                                                // Checks for cancellation before each read, so a
                                                // cancelled import stops mid-file and the finally
                                                // block removes the partial copy.
                                                this.context.ensureActive()
                                                val read = stream.read(buffer)
                                                if (read < 0) {
                                                    break
                                                }
                                                output.write(buffer, 0, read)
                                                copied += read.toLong()
                                                // Reports progress only after at least 4 MiB more
                                                // has been copied; with full 1 MiB reads, reports
                                                // come at 4 MiB, 8 MiB and so on.
                                                if (copied - lastReported >= 4194304L) {
                                                    progress.report(CopyingState(copied, totalBytes))
                                                    lastReported = copied
                                                }
                                            }
                                        }
                                    }
                                }
                                // Ends with a full-progress report even when the last stretch was
                                // under the 4 MiB step.
                                progress.report(CopyingState(totalBytes, totalBytes))
                                // Checks the copied files against the required list, so an
                                // incomplete copy never replaces the current game directory.
                                val invalid = InstallationScanner.missingFiles(importDir, FilePredicate(6))
                                if (!invalid.isEmpty()) {
                                    throw InvalidInstallationException(installation.path, invalid)
                                }
                                // The old game directory is deleted only after the copy passes the
                                // check, and the staging directory is then renamed into its place.
                                gameDir.deleteRecursively()
                                if (!importDir.renameTo(gameDir)) {
                                    throw IOException("Cannot move the copied files to $gameDir")
                                }
                            } finally {
                                // Runs on success and on failure; after a successful rename the
                                // staging directory no longer exists.
                                importDir.deleteRecursively()
                            }
                            return outcome
                        }
                        Errors.illegalArgument("List has more than one element.")
                        return null
                    }
                    // With no complete folder, the error names the closest candidate and what it
                    // lacks, or says that nothing was found when no folder came under the limit.
                    val failure: InstallationException
                    val closest = best
                    failure = if (closest != null) {
                        val closestPath = (closest.first as TreeFolder).path
                        val closestMissing = closest.second as List<*>
                        InvalidInstallationException(closestPath, closestMissing)
                    } else {
                        NoInstallationException("No installation found")
                    }
                    throw failure
                }
                if (started) {
                    ResultChecks.throwOnFailure(result)
                } else {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    outcome = null
                }
                outcome
            }
            // Marks the pager as scrolling, runs the scroll block under the mutator at user-input
            // priority, and clears the mark when the block ends.
            13 -> {
                val state = first as PagerScrollState
                val started = this.started
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Reset as well when the block failed or was cancelled.
                    state.scrollInProgress.value = false
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Set before scrolling. It is reset below once the mutate block ends, however
                    // it ends.
                    state.scrollInProgress.value = true
                    val mutator = state.mutator
                    val scope = state.scrollScope
                    val block = payload as ScrollBlock
                    this.started = true
                    val priority = InputPriority.UserInput
                    try {
                        // MutateBlock carries the priority, the mutator, the block and the scroll
                        // scope, and runInScope runs it with this task as continuation.
                        if (KotlinHelpers.runInScope(MutateBlock(priority, mutator, block, scope, null), this) === suspended) {
                            return suspended
                        }
                    } catch (thrown: Throwable) {
                        state.scrollInProgress.value = false
                        throw thrown
                    }
                }
                state.scrollInProgress.value = false
                outcome
            }
            // Collects the event flow into a HandlerCollector that forwards each event to the
            // target.
            14 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow = first as EventFlow
                    val target = payload as EventTarget
                    val collector = HandlerCollector(target, 1)
                    this.started = true
                    flow.collect(collector, this)
                    outcome = suspended
                }
                outcome
            }
            // Animates the holder's float value to 0 using the given animation spec.
            15 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val animatable = (first as AnimationHolder).animatable as FloatAnimatable
                    val target: Float = 0.0f
                    val spec = payload as AnimSpec
                    this.started = true
                    if (FloatAnimatable.animateTo(animatable, target, spec, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            // Runs a RunnerBlock for the touch pad and its overlay through the pad's runner, with
            // this task as continuation.
            16 -> {
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val panel = first as TouchPadView
                    val runner = panel.runner
                    val overlay = payload as TouchPadOverlay
                    val block = RunnerBlock(panel, overlay, 4)
                    this.started = true
                    TaskRunner.runExclusive(runner, block, this)
                    outcome = suspended
                }
                outcome
            }
            // Emits the value that invoke stored in first into the collector.
            17 -> {
                val value = first
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val collector = payload as ValueCollector
                    // The value is held in a local before first is cleared, so the task keeps no
                    // reference to it while suspended.
                    first = null
                    this.started = true
                    if (collector.emit(value, this) === suspended) {
                        outcome = suspended
                    }
                }
                outcome
            }
            else -> {
                // Runs a JoinBlock in the composer's effect context, then releases the view's
                // composer tag on success and on failure alike.
                val composer = first as ViewComposer
                val view = payload as View
                val started = this.started
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        // The tag is cleared only if the view still points at this composer, so a
                        // tag that another composer has taken over is left alone.
                        if (ViewCompositionTags.findComposer(view) === composer) {
                            view.setTag(2131230785, null)
                        }
                        throw e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    try {
                        this.started = true
                        // The join runs in the composer's effect context; if it suspends, the tag
                        // is released later on the resume path.
                        val joined = SharedFunctions.withContext(composer.effectContext, JoinBlock(2, null, 0), this)
                        if (joined === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        if (ViewCompositionTags.findComposer(view) === composer) {
                            view.setTag(2131230785, null)
                        }
                        throw e
                    }
                }
                // Release the view's composer tag once this composer is done with it
                if (ViewCompositionTags.findComposer(view) === composer) {
                    view.setTag(2131230785, null)
                }
                outcome
            }
        }
    }
}
