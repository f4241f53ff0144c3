/*
 * Holds app-wide constants and shared mutable state as statics: user agent, rate thresholds,
 * notification channel id, home URL, the server URL lists and the live WebView, progress bar and
 * token bridge. MainActivity's config thread writes homeUrl and the URL lists, and SplashScreen
 * appends to homeUrl. setUpWebView and loadUrlOrFallback read them on the UI thread.
 */
package com.synera.gamepo;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import support.WebTokenBridge;

import org.json.JSONArray;

public class SmartWebView {
    /**
     * Defaults to 0; setUpWebView reads it and, for stored mode 5, toggles it between 1 and 2.
     */
    public static int orientationMode;
    public static final boolean appendUserAgent = true;
    public static final boolean overrideUserAgent = true;
    public static final String userAgentSuffix = "SWVAndroid";
    public static final String userAgentOverride = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
    public static final String acceptAllMime = "*/*";
    public static final int rateInstallDays = 3;
    public static final int rateLaunchTimes = 10;
    public static final String notificationChannelId = "1"; // NOTIFICATION_CHANNEL_ID
    /**
     * The starting URL; it can be replaced by the first config server URL and can gain a query
     * taken from the clipboard.
     */
    public static String homeUrl = "https://game.example/#/?channelCode=KWAI-GAME-06&isApp=1";

    static {
        // Extracts the host part of the home URL; the result is not kept.
        String url = homeUrl;
        if (url != null && url.length() != 0) {
            int schemeEnd = url.indexOf("//");
            int hostStart;
            if (schemeEnd == -1) {
                hostStart = 0;
            } else {
                hostStart = schemeEnd + 2;
            }
            int hostEnd = url.indexOf('/', hostStart);
            if (hostEnd < 0) {
                hostEnd = url.length();
            }
            int portStart = url.indexOf(':', hostStart);
            if (portStart > 0 && portStart < hostEnd) {
                hostEnd = portStart;
            }
            url.substring(hostStart, hostEnd);
            url.substring(hostStart, hostEnd);
        }
    }

    public static final int startupMode = 2;

    public static final boolean featureEnabled = true;
    public static String pendingUrl = null;
    public static JSONArray serverUrls = new JSONArray();
    /**
     * usedUrls records URLs already tried; getVersion resets it to empty whenever it installs a
     * new server list.
     */
    public static JSONArray usedUrls = new JSONArray();


    /**
     * Returns the first entry of serverUrls not equal to any entry of usedUrls, compared as
     * strings with a nested scan. It returns null when every URL is used, when the list is empty,
     * or when any JSON read throws.
     */
    public static String getFirstUnusedUrl() {
        try {
            for (int x = 0; x < serverUrls.length(); x++) {
                String url = serverUrls.getString(x);
                boolean urlUsed = false;
                for (int y = 0; y < usedUrls.length(); y++) {
                    if (usedUrls.getString(y).equals(url)) {
                        urlUsed = true;
                        break;
                    }
                }
                if (!urlUsed) {
                    return url;
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    public static ProgressBar progressBar;
    public static String cachedCookies;
    public static WebView webView;
    public static ValueCallback fileCallback;
    public static CookieManager cookieManager;
    public static WebTokenBridge tokenBridge;
}
