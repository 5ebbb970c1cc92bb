/*
 * Builds the setup screen as a scrolling column of a title, a status line, a progress bar and four
 * buttons. A single observer on the import state sets the status text, the progress bar and
 * whether Play is enabled. The importer is obtained from the activity's viewModel call, which is
 * given a factory for GameImportViewModel. The import button opens a document tree picker and
 * starts an import with the chosen tree.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import io.github.talronor.opencmr2.GameActivity
import io.github.talronor.opencmr2.R
import io.github.talronor.opencmr2.SetupActivity

/**
 * Kind 0: the setup screen. It imports the game's folder, starts the game once the folder is
 * complete, and opens the controller settings and the user files.
 */
class SetupContent(@JvmField val activity: SetupActivity, @JvmField val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        val importer = activity.viewModel { GameImportViewModel(activity) }
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        column.setPadding(padding, padding, padding, padding)
        val title = TextView(activity)
        title.setText(R.string.app_name)
        title.textSize = 24f
        column.addView(title)
        val status = TextView(activity)
        column.addView(status)
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        column.addView(progress)
        // Local helper that creates a labelled button with its click action and adds it to the
        // column, so the buttons appear in the order they are made.
        fun button(text: Int, action: () -> Unit): Button = Button(activity).also {
            it.setText(text)
            it.setOnClickListener { action() }
            column.addView(it)
        }
        // The picker opens only while no import is running. A cancelled pick or a missing URI does
        // nothing, and import() itself returns null if another import started in the meantime.
        button(R.string.setup_import) {
            if (!importer.isImporting()) activity.launchForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)) { data -> data?.data?.let { importer.import(it) } }
        }
        // Kept in a variable so the state observer can enable or disable it.
        val play = button(R.string.setup_play) { activity.startActivity(Intent(activity, GameActivity::class.java)) }
        button(R.string.setup_controllers) { OpenFilesAction(activity, 0).get() }
        button(R.string.setup_files) { OpenFilesAction(activity, 1).get() }
        // Each state change checks the game folder on disk again with isInstalled, so Play becomes
        // enabled as soon as an import completes the required files.
        importer.state.observe { state ->
            val installed = importer.isInstalled()
            play.isEnabled = installed
            progress.visibility = if (state is CopyingState) View.VISIBLE else View.GONE
            // Progress is shown in thousandths: 300 of 1200 bytes gives 250. A total of 0 shows a
            // full bar instead of dividing by zero.
            if (state is CopyingState) {
                progress.max = 1000
                progress.progress = if (state.total > 0) (state.bytes * 1000 / state.total).toInt() else 1000
            }
            // The specific installation failures are matched before the general Exception branch.
            // The else branch covers the null state before any import and shows ready or needs
            // import.
            status.text = when (state) {
                is ImportDone -> activity.getString(R.string.setup_done)
                is ScanningState -> activity.getString(R.string.setup_scanning)
                is CopyingState -> activity.getString(R.string.setup_copying, megabytes(state.bytes), megabytes(state.total))
                is NoInstallationException -> activity.getString(R.string.setup_error_none)
                is MultipleInstallationsException -> activity.getString(R.string.setup_error_several, state.paths.joinToString("\n"))
                is InvalidInstallationException -> activity.getString(R.string.setup_error_incomplete, state.path.ifEmpty { "/" }, state.missing.joinToString("\n"))
                is NotEnoughSpaceException -> activity.getString(R.string.setup_error_space, megabytes(state.neededBytes), megabytes(state.usableBytes))
                is Exception -> activity.getString(R.string.setup_error_other, state.message ?: state.toString())
                else -> activity.getString(if (installed) R.string.setup_ready else R.string.setup_needs_import)
            }
        }
        val scroll = ScrollView(activity)
        scroll.fitsSystemWindows = true
        scroll.addView(column)
        return scroll
    }

    /**
     * Converts bytes to mebibytes with one decimal, so 1572864 gives "1.5". String.format uses the
     * default locale, so the decimal separator can be a comma.
     */
    private fun megabytes(bytes: Long): String = String.format("%.1f", bytes / 1048576.0)
}
