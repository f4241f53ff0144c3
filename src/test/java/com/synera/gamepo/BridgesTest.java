/*
 * Calls the objects that the launched activity registers as JavaScript interfaces on
 * SmartWebView.webView, the way the page would. It checks each result against Robolectric's view
 * of the platform: the attribution log, the TOKEN cookie read through WebHelper, the secure
 * settings and the Build fields. setUp resets the harness, serves config(6) and calls
 * launch(null), so each test starts with a freshly set-up WebView.
 */
package com.synera.gamepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import app.env.EnvironmentJsBridge;

import com.appsflyer.AppsFlyerLib;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import support.AdIdBridge;
import support.AfJsBridge;
import support.AndroidIdBridge;
import support.WebHelper;
import support.WebTokenBridge;

// Job 10: the page's calls through each bridge that setUpWebView registered on the WebView.
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.serve(AppHarness.config(6));
        AppHarness.launch(null);
    }

    /**
     * Looks up the object registered under the given JavaScript name. A wrong name gives null, and
     * the method calls on it then throw NullPointerException.
     */
    static Object bridge(String name) {
        return shadowOf(SmartWebView.webView).getJavascriptInterface(name);
    }

    @Test
    public void afBridgeSendsKnownEventsUnderTheirTokensOthersAsNamed() {
        AfJsBridge af = (AfJsBridge) bridge("AfBridge");
        // login is a known event, so the log must show it under BuildConfig.EVENT_LOGIN with the
        // JSON turned into a map ({amount=5}). levelUp is unknown, so it is logged under its own
        // name, with {} as an empty map.
        af.postEvent("login", "{\"amount\":5}");
        af.postEvent("levelUp", "{}");
        List<String> logged = ShadowLog.getLogsForTag(AppsFlyerLib.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
        // The SDK must also have been initialised with BuildConfig.APP_TOKEN by the time these
        // checks run.
        assertTrue(logged.contains("init " + BuildConfig.APP_TOKEN));
        assertTrue(logged.contains("event " + BuildConfig.EVENT_LOGIN + " {amount=5}"));
        assertTrue(logged.contains("event levelUp {}"));
    }

    @Test
    public void tokenAndDeviceIds() {
        String token = ((WebTokenBridge) bridge("WebToken")).getToken();
        // The bridge must return a non-empty token, and it must be the same value the page sees in
        // the TOKEN cookie.
        assertFalse(token.isEmpty());
        assertEquals(token, WebHelper.getValue("TOKEN"));
        AdIdBridge adId = (AdIdBridge) bridge("GoogleAdId");
        assertFalse(adId.getAdId().isEmpty());
        // Two calls must agree, so the ad id stays the same within a run.
        assertEquals(adId.getAdId(), adId.getAdId());
        // ANDROID_ID is written into Robolectric's secure settings after launch, so the bridge
        // must read it at call time.
        Settings.Secure.putString(AppHarness.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", ((AndroidIdBridge) bridge("AndroidId")).getAndroidId());
    }

    @Test
    public void emulatorAndRootSigns() {
        EnvironmentJsBridge detector = (EnvironmentJsBridge) bridge("EnvironmentDetector");
        // The Build fields are first set to those of a release Pixel, so neither check may fire.
        // Switching the hardware to ranchu and the tags to test-keys must then flip both checks.
        ShadowBuild.setFingerprint("google/oriole/oriole:14/UQ1A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setHardware("oriole");
        ShadowBuild.setProduct("oriole");
        ShadowBuild.setTags("release-keys");
        assertFalse(detector.isEmulator());
        assertFalse(detector.isRooted());
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setTags("test-keys");
        assertTrue(detector.isEmulator());
        assertTrue(detector.isRooted());
    }
}
