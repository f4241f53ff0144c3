/*
 * Sends the push SDK's broadcast with an event name, as the SDK's service would, and checks two
 * things. First, the badge broadcasts and the unread count that the receiver stores in the badge
 * preferences. Second, that a connect after init copies the registration id into the TOKEN cookie.
 */
package com.synera.gamepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.MTPushPrivatesApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.BadgeHelper;
import support.WebHelper;
import support.WebTokenBridge;

// Job 11: the push service's intents reach UserReceiver, which keeps the launcher badge and the token.
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() {
        AppHarness.reset();
    }

    /**
     * Idling the main looper delivers the broadcast, so the receiver has run by the time this
     * returns.
     */
    static void push(String event) {
        AppHarness.app().sendBroadcast(new Intent(MTCommonReceiver.ACTION)
                .setPackage(AppHarness.app().getPackageName()).putExtra(MTCommonReceiver.EXTRA_EVENT, event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast sent so far and keeps the last ACTION_BADGE one; it returns null if
     * there was none.
     */
    static Intent lastBadge() {
        Intent last = null;
        for (Intent sent : shadowOf(AppHarness.app()).getBroadcastIntents()) {
            if (BadgeHelper.ACTION_BADGE.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    static int unread() {
        // -1 means no count was ever stored.
        return AppHarness.app().getSharedPreferences("badge", 0).getInt("unread_count", -1);
    }

    @Test
    public void arrivalsCountUpTheBadgeAndClickOrDeleteClearsIt() {
        push("arrived");
        push("arrived");
        // Two arrivals give a badge of 2 naming SplashScreen. A click resets it to 0, and a delete
        // after a new arrival also ends at 0, with the stored count at 0 as well.
        assertEquals(2, lastBadge().getIntExtra("badge_count", -1));
        assertEquals(SplashScreen.class.getName(), lastBadge().getStringExtra("badge_count_class_name"));
        push("clicked");
        assertEquals(0, lastBadge().getIntExtra("badge_count", -1));
        push("arrived");
        push("deleted");
        assertEquals(0, lastBadge().getIntExtra("badge_count", -1));
        assertEquals(0, unread());
    }

    @Test
    public void connectSyncsTheTokenToThePage() {
        // Before init there is no registration id, so a new bridge must return an empty token.
        assertEquals("", new WebTokenBridge(AppHarness.app()).getToken());
        MTPushPrivatesApi.init(AppHarness.app());
        shadowOf(Looper.getMainLooper()).idle();
        String id = MTCorePrivatesApi.getRegistrationId(AppHarness.app());
        assertFalse(id.isEmpty());
        assertEquals(id, WebHelper.getValue("TOKEN"));
    }

    @Test
    public void badgeThatCannotBeSetLeavesTheCountKept() {
        // With SplashScreen removed from the package manager, no badge broadcast goes out, yet the
        // arrival must still be counted and stored as 1.
        shadowOf(AppHarness.app().getPackageManager()).removeActivity(new ComponentName(AppHarness.app(), SplashScreen.class));
        push("arrived");
        assertEquals(null, lastBadge());
        assertEquals(1, unread());
    }
}
