/*
 * Decodes the base64 body of a data URL and hands the bytes to the activity to save. It then posts
 * a toast saying whether saving worked.
 */
package support;

import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.synera.gamepo.MainActivity;
import com.yeswin.id.yy555.R;

// On its own thread: saves a data: URL's base64 body to Downloads under the given name (or a made one
// when none is given) and tells the user.
public class DataUrlDownloadTask implements Runnable {
    private final MainActivity activity;
    private final String mimetype;
    private final String dataUrl;
    private final String name;

    public DataUrlDownloadTask(MainActivity activity, String mimetype, String dataUrl, String name) {
        this.activity = activity;
        this.mimetype = mimetype;
        this.dataUrl = dataUrl;
        this.name = name;
    }

    @Override
    public void run() {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
        // image/png gives the extension png. A mimetype the map does not know gives null, so the
        // made name becomes download_<millis>.bin.
        String fileName = name != null ? name : "download_" + System.currentTimeMillis() + "." + (extension == null ? "bin" : extension);
        boolean saved;
        try {
            int comma = dataUrl.indexOf(',');
            // The header before the first comma must end in ;base64:
            // "data:image/png;base64,iVBO..." passes, while "data:text/plain,hello" is treated as
            // a failure.
            if (comma < 0 || !dataUrl.substring(0, comma).endsWith(";base64")) {
                throw new IllegalArgumentException("not a base64 data URL");
            }
            // Base64.decode throws IllegalArgumentException on bad input, which the same catch
            // turns into a failed save.
            saved = activity.saveToDownloads(Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT), fileName, mimetype);
        } catch (IllegalArgumentException e) {
            saved = false;
        }
        String message = saved ? activity.getString(R.string.download_saved, fileName) : activity.getString(R.string.download_failed);
        // Toasts must be shown from the main thread, and this task runs on its own thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }
}
