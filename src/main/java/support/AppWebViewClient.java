/*
 * Steers WebView navigation and page state. Web links stay inside the WebView and other schemes go
 * to the system. When a page finishes, the welcome layer gives way to the web view. A failed main
 * document is replaced with a bundled error page.
 */
package support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synera.gamepo.MainActivity;
import com.yeswin.id.yy555.R;

public class AppWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    // http(s) stays in the WebView; any other scheme goes to the app that takes it.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // intent: URLs are parsed with their target and extras as written; a URL such as
            // tel:123 becomes a plain ACTION_VIEW intent.
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app takes the link or the intent URI is malformed, the click is dropped
            // without a message.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException ignored) {
        }
        // Returning true even after a failure keeps the WebView from trying to load the non-web
        // URL itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This runs after every finished page, the error page included, so the welcome layer is
        // hidden even when loading failed.
        activity.findViewById(R.id.msw_welcome).setVisibility(View.GONE);
        activity.findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in subresources such as images or scripts leave the page as it is.
        if (request.isForMainFrame()) {
            view.loadUrl("file:///android_asset/error.html");
        }
    }
}
