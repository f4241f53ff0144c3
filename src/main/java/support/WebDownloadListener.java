/*
 * Routes WebView downloads by URL type. Data URLs go to the activity's own saver. http(s) files go
 * to the system DownloadManager with the page's user agent and cookies. Any other scheme is
 * dropped.
 */
package support;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.synera.gamepo.MainActivity;
import com.yeswin.id.yy555.R;

public class WebDownloadListener implements DownloadListener {
    private final MainActivity activity;

    public WebDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    // data: URLs are saved by the app itself, under the page's name when it gives one (a data: URL's own
    // text makes no name); http(s) files go to the system DownloadManager.
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // guessFileName falls back on the URL and mimetype when there is no Content-Disposition,
        // which is why a data URL's guess is kept only when a disposition was given.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (url.startsWith("data:")) {
            activity.handleDataUrlDownload(url, mimetype, TextUtils.isEmpty(contentDisposition) ? null : fileName);
            return;
        }
        // isNetworkUrl is true only for http and https, so blob:, file: and other schemes stop
        // here with nothing done.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        // The WebView's cookies for this URL go along, so files behind a logged-in session can
        // still download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimetype)
                .addRequestHeader("User-Agent", userAgent)
                .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The toast reports only that the download was queued; its completion shows in the system
        // notification.
        Toast.makeText(activity, activity.getString(R.string.download_started, fileName), Toast.LENGTH_SHORT).show();
    }
}
