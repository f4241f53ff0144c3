/*
 * Drives the WebViewClient, WebChromeClient, file chooser and download handling that the activity
 * installs on SmartWebView.webView, through Robolectric shadows rather than a real page load. Each
 * test starts from a reset harness and a launch with config(6), so the last loaded URL begins as
 * AppHarness.HOME. Checking that URL shows whether a callback loaded something new.
 * AppHarness.request builds the request, and the tests use its boolean as the main-frame flag.
 * AppHarness.choose and download feed results back as the system would.
 */
package com.synera.gamepo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yeswin.id.yy555.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Jobs 5 to 7: browsing, file upload and downloads, through the clients the app set on its WebView.
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Both are set anew in setUp for each test. view is the static SmartWebView.webView, which is
     * shared with the activity.
     */
    MainActivity activity;
    WebView view;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.serve(AppHarness.config(6));
        activity = AppHarness.launch(null);
        view = SmartWebView.webView;
    }

    @Test
    public void httpStaysInTheWebViewOtherSchemesGoToTheirApp() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning false lets the WebView load the https page itself. Returning true means the
        // app took the URL, and the activity it started is then checked.
        assertFalse(client.shouldOverrideUrlLoading(view, AppHarness.request("https://game.example/next", true)));
        assertTrue(client.shouldOverrideUrlLoading(view, AppHarness.request("tel:12345", true)));
        assertEquals("tel:12345", shadowOf(activity).getNextStartedActivity().getDataString());
        // The intent: URL is parsed into an Intent, so the started activity must carry the package
        // named inside the URL (com.wallet).
        assertTrue(client.shouldOverrideUrlLoading(view, AppHarness.request("intent://pay#Intent;scheme=wallet;package=com.wallet;end", true)));
        assertEquals("com.wallet", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void schemeWithNoAppLeavesThePage() {
        // checkActivities(true) makes Robolectric refuse to start an activity that no installed
        // app resolves, so the market: URL has nowhere to go. The URL must still be taken (true),
        // nothing may be started, and the WebView must stay on HOME.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, AppHarness.request("market://details?id=x", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(AppHarness.HOME, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPageSubResourceErrorDoesNot() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A failing sub-resource (flag false) must leave HOME loaded, and only a main-frame
        // failure loads the bundled error page. The client must also cope with a null
        // WebResourceError.
        client.onReceivedError(view, AppHarness.request("https://game.example/img.png", false), null);
        assertEquals(AppHarness.HOME, shadowOf(view).getLastLoadedUrl());
        client.onReceivedError(view, AppHarness.request(AppHarness.HOME, true), null);
        assertEquals("file:///android_asset/error.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void progressBarFollowsTheLoadAndBackGoesThroughHistory() {
        // Progress 40 must be copied to SmartWebView.progressBar, and the bar must stay visible.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, SmartWebView.progressBar.getProgress());
        assertEquals(View.VISIBLE, SmartWebView.progressBar.getVisibility());
        // With two history entries, the first back press goes back once and leaves the activity
        // running. The second is expected to finish it once there is nothing left to go back to.
        shadowOf(view).pushEntryToHistory(AppHarness.HOME);
        shadowOf(view).pushEntryToHistory("https://game.example/second");
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsOneSeveralOrNoUrisToThePage() {
        Uri a = Uri.parse("content://files/a");
        Uri b = Uri.parse("content://files/b");
        // A single pick arrives as the intent's data, and several arrive as ClipData items in
        // order. Both must become the Uri array handed to the page.
        assertArrayEquals(new Uri[]{a}, AppHarness.choose(activity, Activity.RESULT_OK, new Intent().setData(a)));
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        several.setClipData(clip);
        assertArrayEquals(new Uri[]{a, b}, AppHarness.choose(activity, Activity.RESULT_OK, several));
        // A cancelled chooser gives the page null, and the stored SmartWebView.fileCallback must
        // be cleared afterwards.
        assertNull(AppHarness.choose(activity, Activity.RESULT_CANCELED, null));
        assertNull(SmartWebView.fileCallback);
    }

    @Test
    public void httpDownloadGoesToTheDownloadManager() throws Exception {
        // An http(s) download must show the download_started text with the file name from the URL,
        // here guide.pdf. It must also queue exactly one DownloadManager request.
        assertEquals(activity.getString(R.string.download_started, "guide.pdf"),
                AppHarness.download("https://game.example/files/guide.pdf", "application/pdf"));
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void dataUrlIsSavedAndMalformedOneIsReported() throws Exception {
        // A base64 data: URL is decoded and saved to a file whose name starts with download_. The
        // same data without ;base64 must fail and report download_failed.
        assertTrue(AppHarness.download("data:text/plain;base64,aGVsbG8=", "text/plain").startsWith("Saved to Downloads: download_"));
        assertEquals(activity.getString(R.string.download_failed), AppHarness.download("data:text/plain,hello", "text/plain"));
    }
}
