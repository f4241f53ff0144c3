/*
 * Returns Settings.Secure.ANDROID_ID to the page, read from the content resolver on every call,
 * with no caching.
 */
package support;

import android.content.Context;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

// "AndroidId": Settings.Secure.ANDROID_ID.
public class AndroidIdBridge {
    private final Context context;

    public AndroidIdBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
