/*
 * Probes the URL with a plain GET through JsonPostTask's shared client. A 2xx answer loads the URL
 * into the WebView on the UI thread. Any other outcome records the URL in usedUrls and asks the
 * activity for a fallback.
 */
package support;

import com.synera.gamepo.MainActivity;
import com.synera.gamepo.SmartWebView;

import okhttp3.Request;
import okhttp3.Response;

// On its own thread: loads the URL when it answers, else marks it used and falls back.
public class UrlLoadTask implements Runnable {
    private final MainActivity activity;
    private final String url;

    public UrlLoadTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (answers(url)) {
            activity.runOnUiThread(() -> MainActivity.webHelper.loadUrl(url));
            return;
        }
        // usedUrls is a static JSONArray, and the class lock serialises writes from several probe
        // threads.
        synchronized (SmartWebView.class) {
            SmartWebView.usedUrls.put(url);
        }
        activity.runOnUiThread(() -> activity.loadUrlOrFallback(url));
    }

    private static boolean answers(String url) {
        // Any exception, including hitting the ten-second call timeout, counts as no answer.
        try (Response response = JsonPostTask.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}
