/*
 * Launches MainActivity under different config answers, clipboard contents and server states. It
 * then checks what SmartWebView.webView loaded and which views, dialogs and settings the start-up
 * left. setUp resets the harness and serves config(6), and some tests serve another config before
 * launching. The fail-over tests show that the URLs given to config are tried in order.
 */
package com.synera.gamepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.yeswin.id.yy555.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import support.LogoDrawable;
import support.WebHelper;

// Jobs 1 to 4 and 9: launch, start-up config, update dialog, home page with fail-over, page settings.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * A game URL with a hash route, expected to be taken over unchanged as homeUrl.
     */
    static final String GAME2 = "https://game2.example/#/?isApp=1";

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.serve(AppHarness.config(6));
    }

    /**
     * Returns the last URL given to the WebView, read through its shadow; this is what most tests
     * check.
     */
    static String loaded() {
        return shadowOf(SmartWebView.webView).getLastLoadedUrl();
    }

    @Test
    public void jsonOnTheClipboardBecomesQueryParameters() throws Exception {
        MainActivity activity = AppHarness.launch("{\"uid\":\"42\",\"from\":\"a b\"}");
        // The JSON object on the clipboard is added after HOME's own query as &-joined,
        // form-encoded pairs, so the space in "a b" becomes +. The welcome view must then be
        // hidden and the WebView shown.
        assertEquals(AppHarness.HOME + "&uid=42&from=a+b", loaded());
        assertEquals(View.GONE, activity.findViewById(R.id.msw_welcome).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msw_view).getVisibility());
    }

    @Test
    public void plainTextOnTheClipboardLeavesTheHomeUrl() throws Exception {
        AppHarness.launch("not json");
        assertEquals(AppHarness.HOME, loaded());
    }

    @Test
    public void nonTextClipOnTheClipboardLeavesTheHomeUrl() throws Exception {
        ((ClipboardManager) AppHarness.app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("clip", Uri.parse("content://media/1")));
        // The URI clip set above has no text, so the start must ignore it, just as it ignores text
        // that is not JSON.
        AppHarness.launch(null);
        assertEquals(AppHarness.HOME, loaded());
    }

    @Test
    public void configAnswerIsApplied() throws Exception {
        AppHarness.serve(AppHarness.config(6, GAME2, "https://game3.example/"));
        MainActivity activity = AppHarness.launch(null);
        // The config's first URL replaces the home URL. isPopJiguang 0 and the stored app_key show
        // the push settings were applied, and version 6 must raise no update dialog.
        assertEquals(GAME2, SmartWebView.homeUrl);
        assertEquals(GAME2, loaded());
        assertEquals(0, activity.isPopJiguang);
        assertEquals("test-key", MTCorePrivatesApi.preferences(activity).getString("app_key", null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverDownStillSetsUpTheWebViewOnTheDefaults() throws Exception {
        // With no server, the start keeps its defaults. HOME is loaded, isPopJiguang stays 1, and
        // HOME is recorded as the first entry of the usedUrls JSON array.
        AppHarness.stopServer();
        MainActivity activity = AppHarness.launch(null);
        assertEquals(AppHarness.HOME, loaded());
        assertEquals(1, activity.isPopJiguang);
        assertEquals(AppHarness.HOME, SmartWebView.usedUrls.getString(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msw_view).getVisibility());
    }

    // The config call runs off the main thread: a server that takes the connection and never answers
    // (until its port closes) does not hold up the screen for the call's 10 s timeout.
    @Test
    public void silentServerDoesNotHoldUpTheStart() throws Exception {
        AppHarness.stopServer();
        long took;
        // The try block closes the socket right after setup, so the stalled call can end and
        // settle can let the start finish. The 5 s limit on the timed part is half the call's
        // timeout.
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            long start = System.nanoTime();
            Robolectric.buildActivity(MainActivity.class).setup();
            took = System.nanoTime() - start;
        }
        AppHarness.settle();
        assertTrue("onCreate to onResume took " + took / 1_000_000 + " ms", took < 5_000_000_000L);
        assertEquals(AppHarness.HOME, loaded());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheDownload() throws Exception {
        AppHarness.serve(AppHarness.config(7));
        MainActivity activity = AppHarness.launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Config version 7 must raise the update dialog with version name 9.9 in its message.
        assertEquals(activity.getString(R.string.update_dialog_message, "9.9"), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click can post work to the main looper, so the looper is drained before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/app.apk", opened.getDataString());
    }

    @Test
    public void failingServerFallsOverToTheNextOne() throws Exception {
        // down.example fails, so GAME2 is loaded. usedUrls then lists only the failed URL, in JSON
        // with escaped slashes.
        AppHarness.serve(AppHarness.config(6, "https://down.example/", GAME2));
        AppHarness.launch(null);
        assertEquals(GAME2, loaded());
        assertEquals("[\"https:\\/\\/down.example\\/\"]", SmartWebView.usedUrls.toString());
    }

    @Test
    public void whenEveryServerFailsTheLastUrlIsLoadedAsGiven() throws Exception {
        // When both URLs fail, the last one is still loaded, and both end up in usedUrls.
        AppHarness.serve(AppHarness.config(6, "https://down.example/", "https://gone.example/"));
        AppHarness.launch(null);
        assertEquals("https://gone.example/", loaded());
        assertEquals(2, SmartWebView.usedUrls.length());
    }

    @Test
    public void pageSettingsCookiesChannelTaskAndLogo() throws Exception {
        // The cookie is set before launch, and the start must read ORIENT=2 as a request for
        // landscape.
        WebHelper.setValue("ORIENT=2");
        MainActivity activity = AppHarness.launch(null);
        assertEquals("android", WebHelper.getValue("DEVICE"));
        assertEquals("35", WebHelper.getValue("DEV_API"));
        // A missing cookie must read as an empty string, not null.
        assertEquals("", WebHelper.getValue("MISSING"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(activity.getString(R.string.notification_channel_name),
                notifications.getNotificationChannel(SmartWebView.notificationChannelId).getName());
        // The task label is read by reflection from the Activity's private mTaskDescription field.
        assertEquals(activity.getString(R.string.app_name), ((ActivityManager.TaskDescription) ReflectionHelpers.getField(activity, "mTaskDescription")).getLabel());
        assertTrue(((ImageView) activity.findViewById(R.id.msw_logo)).getDrawable() instanceof LogoDrawable);
    }
}
