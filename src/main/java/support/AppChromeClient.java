/*
 * Feeds WebView load progress into the shared progress bar and serves the page's file inputs by
 * starting a content picker through the activity's launcher. The page's callback is parked in a
 * static field on SmartWebView, where the activity-result side later picks it up.
 */
package support;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.synera.gamepo.MainActivity;
import com.synera.gamepo.SmartWebView;

public class AppChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        SmartWebView.progressBar.setProgress(newProgress);
        // The bar is hidden only at 100, so a progress of 42 keeps it visible.
        SmartWebView.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    // The page's callback waits in SmartWebView.fileCallback until the chooser's result comes back.
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A second chooser opened before the first returns overwrites the stored callback.
        SmartWebView.fileCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(SmartWebView.acceptAllMime)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        String[] types = params.getAcceptTypes();
        // An empty first accept type means the input named no type, so only the type set above
        // applies.
        if (types != null && types.length > 0 && !types[0].isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        activity.fileChooserLauncher.launch(intent);
        // Returning true tells the WebView that the stored callback will be answered.
        return true;
    }
}
