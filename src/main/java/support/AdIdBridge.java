/*
 * Gives JavaScript the advertising id, looked up through Google Play services on every call.
 */
package support;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

// "GoogleAdId": the device's advertising id, "" when it can't be had.
public class AdIdBridge {
    private final Context context;

    public AdIdBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getAdId() {
        try {
            // Any exception from the Play services lookup becomes the empty string rather than
            // reaching the page.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }
}
