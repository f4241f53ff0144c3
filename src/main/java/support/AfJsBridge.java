/*
 * Starts the attribution SDK with the app token when the bridge is built, then lets the page log
 * events. Each postEvent call turns a JSON object into a map and sends it under a token chosen by
 * the event name.
 */
package support;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;
import com.synera.gamepo.BuildConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

// "AfBridge": the page's events go to the attribution SDK, the known ones under BuildConfig's tokens.
public class AfJsBridge {
    private final Context context;

    public AfJsBridge(Context context) {
        this.context = context;
        // The SDK is initialised here, so a bridge must exist before any postEvent call reaches
        // logEvent.
        AppsFlyerLib.getInstance().init(BuildConfig.APP_TOKEN, context);
    }

    @JavascriptInterface
    public void postEvent(String name, String json) {
        Map<String, Object> values = new HashMap<>();
        try {
            // Unparseable or null json leaves values empty, but the event is still sent without
            // parameters.
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, object.get(key));
            }
        } catch (Exception ignored) {
        }
        AppsFlyerLib.getInstance().logEvent(context, eventToken(name), values);
    }

    /**
     * For example, "login" maps to BuildConfig.EVENT_LOGIN, while "levelUp" passes through
     * unchanged as its own event name. A null name throws NullPointerException from the string
     * switch.
     */
    static String eventToken(String name) {
        switch (name) {
            case "login": return BuildConfig.EVENT_LOGIN;
            case "register": return BuildConfig.EVENT_REGISTER;
            case "firstCharge": return BuildConfig.EVENT_FIRSTCHARGE;
            case "recharge": return BuildConfig.EVENT_RECHARGE;
            case "purchase": return BuildConfig.EVENT_PURCHASE;
            case "deposit": return BuildConfig.EVENT_DEPOSIT;
            default: return name;
        }
    }
}
