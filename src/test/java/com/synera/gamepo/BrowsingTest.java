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
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yeswin.id.yy555.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Jobs 5 to 7: browsing, file upload and downloads, through the clients the app set on its WebView.
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    MainActivity activity;
    WebView view;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.serve(AppHarness.config(6));
        activity = AppHarness.launch(null);
        view = SmartWebView.webView;
    }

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

    @Test
    public void httpStaysInTheWebViewOtherSchemesGoToTheirApp() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://game.example/next", true)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("tel:12345", true)));
        assertEquals("tel:12345", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://pay#Intent;scheme=wallet;package=com.wallet;end", true)));
        assertEquals("com.wallet", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void schemeWithNoAppLeavesThePage() {
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("market://details?id=x", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(AppHarness.HOME, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPageSubResourceErrorDoesNot() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedError(view, request("https://game.example/img.png", false), null);
        assertEquals(AppHarness.HOME, shadowOf(view).getLastLoadedUrl());
        client.onReceivedError(view, request(AppHarness.HOME, true), null);
        assertEquals("file:///android_asset/error.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void progressBarFollowsTheLoadAndBackGoesThroughHistory() {
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, SmartWebView.progressBar.getProgress());
        assertEquals(View.VISIBLE, SmartWebView.progressBar.getVisibility());
        shadowOf(view).pushEntryToHistory(AppHarness.HOME);
        shadowOf(view).pushEntryToHistory("https://game.example/second");
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Opens the chooser as the page would and answers it with the given result.
    Uri[] choose(int resultCode, Intent data) {
        AtomicReference<Uri[]> received = new AtomicReference<>(new Uri[0]);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::set, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SmartWebView.acceptAllMime, chooser.getType());
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        assertNull(SmartWebView.fileCallback);
        return received.get();
    }

    @Test
    public void fileChooserHandsOneSeveralOrNoUrisToThePage() {
        Uri a = Uri.parse("content://files/a");
        Uri b = Uri.parse("content://files/b");
        assertArrayEquals(new Uri[]{a}, choose(Activity.RESULT_OK, new Intent().setData(a)));
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        several.setClipData(clip);
        assertArrayEquals(new Uri[]{a, b}, choose(Activity.RESULT_OK, several));
        assertNull(choose(Activity.RESULT_CANCELED, null));
    }

    @Test
    public void httpDownloadGoesToTheDownloadManager() {
        shadowOf(view).getDownloadListener().onDownloadStart("https://game.example/files/guide.pdf", "UA", null, "application/pdf", 10);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(R.string.download_started, "guide.pdf"), ShadowToast.getTextOfLatestToast());
    }

    static String dataDownload(String url) throws InterruptedException {
        ShadowToast.reset();
        shadowOf(SmartWebView.webView).getDownloadListener().onDownloadStart(url, "UA", null, "text/plain", 5);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void dataUrlIsSavedAndMalformedOneIsReported() throws Exception {
        assertTrue(dataDownload("data:text/plain;base64,aGVsbG8=").startsWith("Saved to Downloads: download_"));
        assertEquals(activity.getString(R.string.download_failed), dataDownload("data:text/plain,hello"));
    }
}
