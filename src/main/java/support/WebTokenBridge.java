package support;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.engagelab.privates.core.api.MTCorePrivatesApi;

// "WebToken": the push registration id, for the page to read or to be handed as the TOKEN cookie.
public class WebTokenBridge {
    private final Context context;

    public WebTokenBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getToken() {
        return MTCorePrivatesApi.getRegistrationId(context);
    }

    @JavascriptInterface
    public void syncToken() {
        // Written under the home URL, replacing any earlier TOKEN cookie there.
        WebHelper.setValue("TOKEN=" + getToken());
    }
}
