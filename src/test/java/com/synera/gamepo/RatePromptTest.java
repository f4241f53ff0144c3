/*
 * Seeds RatePrompt's preferences with a launch count and install date, relaunches the app and
 * looks for a showing dialog. It then clicks a button and checks the index passed to the callback,
 * the intent started and the preferences written. launchAfter resets the harness but not these
 * preferences, so a choice made by a click carries over to later launches in the same test.
 */
package com.synera.gamepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.yeswin.id.yy555.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.RatePrompt;

// Job 8: the rate prompt shows after 10 launches and 3 days; its buttons rate, remind later or stop it.
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.serve(AppHarness.config(6));
    }

    static SharedPreferences prefs() {
        return RatePrompt.getPreferences(AppHarness.app());
    }

    // Launches the app after the given earlier launches and days since install; returns the rate dialog if shown.
    AlertDialog launchAfter(int launches, int days) throws Exception {
        // days * 86400000L is computed as a long, so 30 days (2,592,000,000 ms) does not overflow
        // int. commit writes at once, before the launch reads the values.
        prefs().edit().putInt("android_rate_launch_times", launches)
                .putLong("android_rate_install_date", System.currentTimeMillis() - days * 86400000L).commit();
        AppHarness.reset();
        activity = AppHarness.launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing counts; a dismissed dialog, or none at all, gives
        // null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void showsOnlyOnceLaunchesAndDaysAreReached() throws Exception {
        // The launch itself adds one. 8 stored becomes 9, short of 10. 9 stored becomes 10, but 2
        // days is short of 3. 9 launches and 3 days meet both limits, and 10 is stored afterwards.
        assertNull(launchAfter(8, 30));
        assertNull(launchAfter(9, 2));
        AlertDialog dialog = launchAfter(9, 3);
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.rate_dialog_title), shadowOf(dialog).getTitle());
        assertEquals(10, prefs().getInt("android_rate_launch_times", 0));
    }

    List<Integer> click(int button) {
        List<Integer> told = new ArrayList<>();
        // Replaces the callback on the shared RatePrompt.instance with one that records each
        // button index. Idling afterwards runs any work the click posted.
        RatePrompt.instance.callback = told::add;
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return told;
    }

    @Test
    public void rateOpensTheStorePageAndStopsAsking() throws Exception {
        launchAfter(9, 3);
        // Positive reports 0, opens the store page for the app's package and clears the agree
        // flag. After that, even 20 launches and 30 days raise nothing.
        assertEquals(List.of(0), click(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.yeswin.id.yy555", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("android_rate_is_agree_show_dialog", true));
        assertNull(launchAfter(20, 30));
    }

    @Test
    public void laterAsksAgainOnceTheRemindIntervalHasPassed() throws Exception {
        launchAfter(9, 3);
        assertEquals(List.of(1), click(AlertDialog.BUTTON_NEUTRAL));
        // Neutral reports 1 and stores a time from the last minute as the remind mark, which
        // blocks the next launch. Moving the mark 2 days back lets the dialog show again.
        assertTrue(prefs().getLong("android_rate_remind_interval", 0) > System.currentTimeMillis() - 60_000);
        assertNull(launchAfter(20, 30));
        prefs().edit().putLong("android_rate_remind_interval", System.currentTimeMillis() - 2 * 86400000L).commit();
        assertNotNull(launchAfter(20, 30));
    }

    @Test
    public void neverStopsAsking() throws Exception {
        launchAfter(9, 3);
        // Negative reports 2, opens nothing, and asking stops for good.
        assertEquals(List.of(2), click(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(launchAfter(20, 30));
    }
}
