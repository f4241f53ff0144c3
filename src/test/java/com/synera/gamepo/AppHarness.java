package com.synera.gamepo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import host.GameServer;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.RatePrompt;

// Does the phone's part for the start and the tests: launches the app as the launcher would and
// waits for its background work. The tests also run the game server stand-in on port 443.
public final class AppHarness {
    /**
     * Captured at class load, before any test changes homeUrl, so reset() can restore it.
     */
    static final String HOME = SmartWebView.homeUrl;
    static HttpsServer server;
    static Path versionFile;

    // The version API's answer; servers go to serverUrlList when any are given.
    static String config(int versionCode, String... servers) {
        // config(5, "s1", "s2") adds ,"serverUrlList":["s1","s2"]; with no servers the key is left
        // out.
        String list = servers.length == 0 ? "" : ",\"serverUrlList\":[\"" + String.join("\",\"", servers) + "\"]";
        return "{\"code\":0,\"data\":{\"versionCode\":" + versionCode + ",\"versionName\":\"9.9\","
                + "\"downloadUrl\":\"https://game.example/app.apk\","
                + "\"jiguangParam\":{\"appKey\":\"test-key\",\"is_pop_jiguang\":0}" + list + "}}";
    }

    static void serve(String versionJson) throws Exception {
        // One temp file and one server serve every test; later calls only rewrite the file.
        if (versionFile == null) {
            versionFile = Files.createTempFile("version", ".json");
        }
        Files.writeString(versionFile, versionJson);
        if (server == null) {
            server = GameServer.start(443, versionFile);
        }
    }

    static void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }

    // The app keeps its state in statics; each test starts as a fresh install would.
    static void reset() {
        SmartWebView.homeUrl = HOME;
        SmartWebView.serverUrls = new JSONArray();
        SmartWebView.usedUrls = new JSONArray();
        SmartWebView.cookieManager = null;
        SmartWebView.webView = null;
        SmartWebView.fileCallback = null;
        RatePrompt.instance = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launch(String clipboardText) throws InterruptedException {
        // Set before the splash starts, so it is already in place when the app comes up.
        if (clipboardText != null) {
            ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("clip", clipboardText));
        }
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Advances the paused main looper 10 ms, running what the splash posted in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // MainActivity is built from the intent the splash started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        // The WebView engine's part: the page loads to the end.
        WebView view = SmartWebView.webView;
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // Uses the last loaded URL, so onPageFinished sees the page the app chose.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return activity;
    }

    // What the page asks of the WebView: a link followed, a file chooser opened, a download started.
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    // Opens the file chooser as the page would, answers it with the given result and returns what the page got.
    static Uri[] choose(Activity activity, int resultCode, Intent data) {
        // Starts as an empty array, so a callback never answered can be told from null (cancel).
        AtomicReference<Uri[]> received = new AtomicReference<>(new Uri[0]);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        WebView view = SmartWebView.webView;
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::set, params);
        // Answering the started chooser intent runs the activity's result path back to received.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        return received.get();
    }

    // Returns the toast that tells the user how the download went.
    static String download(String url, String mimetype) throws InterruptedException {
        ShadowToast.reset();
        // A null Content-Disposition makes a data: download take the made name.
        shadowOf(SmartWebView.webView).getDownloadListener().onDownloadStart(url, "UA", null, mimetype, 0);
        // Up to 100 rounds of 20 ms, about 2 seconds, for the background task's toast to be posted
        // and run.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // null when no toast came in time.
        return ShadowToast.getTextOfLatestToast();
    }

    // Waits until the start-up config is in and the home page check has loaded a URL into the WebView,
    // then runs what was posted.
    static void settle() throws InterruptedException {
        // Gives up after 60 seconds; the caller then sees whatever was loaded by then.
        long end = System.currentTimeMillis() + 60_000;
        while ((SmartWebView.webView == null || shadowOf(SmartWebView.webView).getLastLoadedUrl() == null)
                && System.currentTimeMillis() < end) {
            // With Robolectric's paused looper, runOnUiThread posts from background threads run
            // only here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An extra 300 ms lets work still in flight after the first load post its results, which
        // are then run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
