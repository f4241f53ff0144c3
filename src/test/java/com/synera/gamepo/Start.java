package com.synera.gamepo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.yeswin.id.yy555.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.BadgeHelper;
import support.RatePrompt;
import support.WebHelper;

// The start, not a test (mvn test runs *Test classes only): the app on Robolectric against the
// running game server stand-in. See the README for its -D options.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        if (System.getProperty("rate.launches") != null) {
            RatePrompt.getPreferences(AppHarness.app()).edit()
                    .putInt("android_rate_launch_times", Integer.getInteger("rate.launches"))
                    .putLong("android_rate_install_date", System.currentTimeMillis() - Integer.getInteger("rate.days", 0) * 86400000L)
                    .commit();
        }
        MainActivity activity = AppHarness.launch(System.getProperty("clip"));
        System.out.println("msw_view loaded: " + shadowOf(SmartWebView.webView).getLastLoadedUrl());
        System.out.println("visible: " + (activity.findViewById(R.id.msw_welcome).getVisibility() == View.VISIBLE ? "msw_welcome" : "")
                + (SmartWebView.webView.getVisibility() == View.VISIBLE ? "msw_view" : ""));
        System.out.println("push token cookie: " + WebHelper.getValue("TOKEN"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                System.out.println("dialog: " + shadowOf((AlertDialog) shown).getTitle() + " / " + shadowOf((AlertDialog) shown).getMessage());
            }
        }
        if (System.getProperty("click") != null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.getInteger("click")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("opened: " + (opened == null ? "nothing" : opened.getData()));
            System.out.println("rate prefs: " + RatePrompt.getPreferences(activity).getAll());
        }
        if (System.getProperty("push") != null) {
            activity.sendBroadcast(new Intent(MTCommonReceiver.ACTION).setPackage(activity.getPackageName())
                    .putExtra(MTCommonReceiver.EXTRA_EVENT, System.getProperty("push")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (BadgeHelper.ACTION_BADGE.equals(sent.getAction())) {
                System.out.println("badge: " + sent.getIntExtra("badge_count", -1));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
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
