/*
 * Supplier run from a SetupActivity that performs one of two actions chosen by the mode byte, and
 * always returns Unit. Mode 0 starts ControllerActivity. Any other mode builds the "user" root URI
 * of the document provider whose authority KeyUtils.authority returns for the activity. It then
 * tries four intents in order: VIEW and BROWSE on that root, then the files screen of two
 * documents UI packages, named by explicit class. The first intent that starts ends the call; if
 * none does, a long toast reports that the files app was not found.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import java.util.function.Supplier;

import kotlin.Unit;
import kotlin.collections.ArraysKt;

import io.github.talronor.opencmr2.ControllerActivity;
import io.github.talronor.opencmr2.R;
import io.github.talronor.opencmr2.SetupActivity;

public final class OpenFilesAction implements Supplier {

  public final byte mode;

  public final SetupActivity activity;

  public OpenFilesAction(SetupActivity setupActivity, byte mode) {
    this.mode = mode;
    this.activity = setupActivity;
  }

  @Override
  public Object get() {
    byte mode = this.mode;
    Unit unit = Unit.INSTANCE;
    final SetupActivity activity = this.activity;
    switch (mode) {
      case 0:
        activity.startActivity(new Intent(activity, ControllerActivity.class));
        break;
      default:
        // The read, write and prefix grants on the two URI intents let the receiver reach
        // documents under this root, not only the root URI itself.
        Uri rootUri = DocumentsContract.buildRootUri(KeyUtils.authority(activity), "user");
        // Try each way of opening the files app until one starts
        for (Object item : ArraysKt.asList(new Intent[] {
          new Intent("android.intent.action.VIEW", rootUri)
            .addCategory("android.intent.category.DEFAULT")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION),
          new Intent("android.provider.action.BROWSE", rootUri)
            .addCategory("android.intent.category.DEFAULT")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION),
          new Intent("android.intent.action.MAIN")
            .setClassName("com.google.android.documentsui", "com.android.documentsui.files.FilesActivity"),
          new Intent("android.intent.action.MAIN")
            .setClassName("com.android.documentsui", "com.android.documentsui.files.FilesActivity")
        })) {
            Intent intent = (Intent) item;
            // Only ActivityNotFoundException or SecurityException moves on to the next intent; any
            // other exception escapes get.
            try {
                activity.startActivity(intent);
                return unit;
            } catch (ActivityNotFoundException | SecurityException ignored) {}
        }
        Toast.makeText(
            activity,
            R.string.setup_files_app_not_found,
            Toast.LENGTH_LONG
        ).show();
        break;
    }
    return unit;
  }
}
