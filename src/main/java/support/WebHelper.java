/*
 * loadUrl always reaches the WebView on the main thread. The cookie accessors share a lazily
 * created CookieManager kept on SmartWebView, and each read or write copies the home URL's full
 * cookie string into cachedCookies.
 */
package support;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.synera.gamepo.SmartWebView;

// Loads pages into the app's WebView and keeps the page settings as cookies of the home URL.
public class WebHelper {
    public void loadUrl(String url) {
        // WebView methods must run on the main thread, so a call from any other thread is posted
        // to the main looper and loads later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SmartWebView.webView.loadUrl(url);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> SmartWebView.webView.loadUrl(url));
        }
    }

    private static CookieManager cookies() {
        // The first access creates the manager and enables cookies, and later calls reuse the
        // stored one.
        if (SmartWebView.cookieManager == null) {
            SmartWebView.cookieManager = CookieManager.getInstance();
            SmartWebView.cookieManager.setAcceptCookie(true);
        }
        return SmartWebView.cookieManager;
    }

    // Takes "NAME=value".
    public static void setValue(String cookie) {
        cookies().setCookie(SmartWebView.homeUrl, cookie);
        // The cache is refreshed after each write so it holds what the manager now has.
        SmartWebView.cachedCookies = cookies().getCookie(SmartWebView.homeUrl);
    }

    public static String getValue(String name) {
        SmartWebView.cachedCookies = cookies().getCookie(SmartWebView.homeUrl);
        if (SmartWebView.cachedCookies != null) {
            // For "a=1; TOKEN=xyz", the split gives "a=1" and " TOKEN=xyz", and the trimmed name
            // TOKEN returns "xyz". Parts without a name before = are skipped, and a missing name
            // returns "".
            for (String cookie : SmartWebView.cachedCookies.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                    return cookie.substring(eq + 1).trim();
                }
            }
        }
        return "";
    }
}
