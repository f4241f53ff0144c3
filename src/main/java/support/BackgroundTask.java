/*
 * Takes the raw version API response and compares its versionCode with the build's. When the
 * response names a newer version, it posts a dialog that cannot be cancelled and whose only button
 * opens the download link.
 */
package support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.synera.gamepo.BuildConfig;
import com.yeswin.id.yy555.R;

import org.json.JSONObject;

// Reads the version API's answer and, when it names a newer version, shows the update dialog.
public class BackgroundTask implements Runnable {
    private final Activity activity;
    private final String response;

    public BackgroundTask(Activity activity, String response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        // A malformed response or one without data leaves this empty object, so optInt returns 0
        // and the task ends quietly.
        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(response).getJSONObject("data");
        } catch (Exception ignored) {
        }
        // With VERSION_CODE 12, a versionCode of 12 or less returns here, and 13 shows the dialog.
        if (data.optInt("versionCode", 0) <= BuildConfig.VERSION_CODE) {
            return;
        }
        String versionName = data.optString("versionName");
        String downloadUrl = data.optString("downloadUrl");
        // The dialog is built on the main thread. Because it is not cancellable, Back cannot
        // dismiss it, and only the button closes it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(R.string.update_dialog_title)
                    .setMessage(activity.getString(R.string.update_dialog_message, versionName))
                    .setCancelable(false)
                    .setPositiveButton(R.string.update_dialog_ok, (dialog, which) ->
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                    .show());
    }
}
