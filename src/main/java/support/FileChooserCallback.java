package support;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.synera.gamepo.SmartWebView;

// Hands the file chooser's result to the page's waiting callback, then clears it.
public class FileChooserCallback implements ActivityResultCallback<Uri[]> {
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(Uri[] uris) {
        if (SmartWebView.fileCallback != null) {
            SmartWebView.fileCallback.onReceiveValue(uris);
            // Cleared so a later result can't reach an already answered callback. A null uris
            // (cancel) still answers it.
            SmartWebView.fileCallback = null;
        }
    }
}
