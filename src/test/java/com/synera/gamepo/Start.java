/*
 * Launches the app once under Robolectric, then acts out what the -D system properties ask for, in
 * a fixed order. The steps are: seed the rate prompt, list shown dialogs, click a dialog button,
 * open a URL, download, upload, call a bridge method, send a push event, and report or crash. It
 * then prints the loaded URL, the visible views, the token cookie, the next started intent, badge
 * broadcasts, attribution log lines and the latest toast. It neither resets the harness nor serves
 * a config itself.
 */
package com.synera.gamepo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.engagelab.privates.common.component.MTCommonReceiver;
import com.yeswin.id.yy555.R;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import support.BadgeHelper;
import support.RatePrompt;
import support.WebHelper;

// The start, not a test (mvn test runs *Test classes only): the app on Robolectric against the
// running game server stand-in; the -D options that the README lists do what the user or the page would.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Only rate.launches triggers seeding. rate.days defaults to 0, so without it the install
        // date is now. A value that is not a number makes Integer.getInteger return null, and
        // unboxing that throws.
        if (System.getProperty("rate.launches") != null) {
            RatePrompt.getPreferences(AppHarness.app()).edit()
                    .putInt("android_rate_launch_times", Integer.getInteger("rate.launches"))
                    .putLong("android_rate_install_date", System.currentTimeMillis() - Integer.getInteger("rate.days", 0) * 86400000L)
                    .commit();
        }
        // A clip value is passed to launch as the clipboard text: -Dclip={"uid":"42"} ends up as
        // &uid=42 on the home URL.
        MainActivity activity = AppHarness.launch(System.getProperty("clip"));
        WebView view = SmartWebView.webView;
        // Prints every alert dialog still on screen after the start, such as the update or rate
        // prompt.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                System.out.println("dialog: " + shadowOf((AlertDialog) shown).getTitle() + " / " + shadowOf((AlertDialog) shown).getMessage());
            }
        }
        // click is an AlertDialog button constant (-1 positive, -2 negative, -3 neutral) pressed
        // on the latest dialog, which must be an AlertDialog. The rate preferences are printed
        // afterwards to show what the click stored.
        if (System.getProperty("click") != null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.getInteger("click")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("rate prefs: " + RatePrompt.getPreferences(activity).getAll());
        }
        String open = System.getProperty("open");
        // The URL goes through shouldOverrideUrlLoading first, so the WebView loads only a URL the
        // client does not take over; any other goes to its app.
        if (open != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, AppHarness.request(open, true))) {
            view.loadUrl(open);
        }
        if (System.getProperty("download") != null) {
            // mime defaults to text/plain, and the printed text is the message AppHarness.download
            // returns.
            System.out.println("download: " + AppHarness.download(System.getProperty("download"), System.getProperty("mime", "text/plain")));
        }
        if (System.getProperty("upload") != null) {
            Intent picked = new Intent().setData(Uri.parse(System.getProperty("upload")));
            // upload is one URI handed back as a single chooser pick, and the array the page gets
            // is printed.
            System.out.println("page got: " + Arrays.toString(AppHarness.choose(activity, Activity.RESULT_OK, picked)));
        }
        String call = System.getProperty("call");
        // call has the form Bridge.method|arg|arg: AfBridge.postEvent|login|{} calls
        // postEvent("login", "{}"). The arguments stay strings, so a matching method with other
        // parameter types throws IllegalArgumentException. Every public method with that name and
        // argument count is invoked, and an unknown bridge name leaves bridge null, which throws.
        if (call != null) {
            String[] parts = call.split("\\|");
            String[] target = parts[0].split("\\.");
            Object bridge = shadowOf(view).getJavascriptInterface(target[0]);
            Object[] args = Arrays.copyOfRange(parts, 1, parts.length);
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(target[1]) && method.getParameterCount() == args.length) {
                    System.out.println(parts[0] + " answered: " + method.invoke(bridge, args));
                }
            }
        }
        if (System.getProperty("push") != null) {
            // push names the event, such as arrived, clicked or deleted; idling the main looper
            // delivers it to the receiver.
            activity.sendBroadcast(new Intent(MTCommonReceiver.ACTION).setPackage(activity.getPackageName())
                    .putExtra(MTCommonReceiver.EXTRA_EVENT, System.getProperty("push")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("msw_view loaded: " + shadowOf(view).getLastLoadedUrl());
        // Prints the names of whichever of the two views are visible, run together, or nothing.
        System.out.println("visible: " + (activity.findViewById(R.id.msw_welcome).getVisibility() == View.VISIBLE ? "msw_welcome" : "")
                + (view.getVisibility() == View.VISIBLE ? "msw_view" : ""));
        System.out.println("push token cookie: " + WebHelper.getValue("TOKEN"));
        // Prints only the next started intent not yet taken.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("opened: " + started.getAction() + " " + started.getDataString());
        }
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (BadgeHelper.ACTION_BADGE.equals(sent.getAction())) {
                System.out.println("badge: " + sent.getIntExtra("badge_count", -1));
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppsFlyerLib.TAG)) {
            System.out.println("attribution: " + item.msg);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // crash=report sends a handled report and waits 2 s for it to go out. Any other value
        // throws from a new thread, leaving the exception uncaught, and sleeps 10 s so whatever
        // handles it has time before the method ends.
        if ("report".equals(System.getProperty("crash"))) {
            CrashHandler.getInstance().reportException(new IllegalStateException("reported by the start"));
            Thread.sleep(2000);
        } else if (System.getProperty("crash") != null) {
            new Thread(() -> {
                throw new IllegalStateException("crash asked for by the start");
            }).start();
            Thread.sleep(10_000);
        }
    }
}
