// Stand-in for the EngageLab push SDK's core API: keeps the app key and reads the registration id
// that MTPushPrivatesApi.init gave this device ("" before that).
package com.engagelab.privates.core.api;

import android.content.Context;
import android.content.SharedPreferences;

public class MTCorePrivatesApi {
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("engagelab_push", Context.MODE_PRIVATE);
    }

    public static void configAppKey(Context context, String appKey) {
        preferences(context).edit().putString("app_key", appKey).apply();
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString("registration_id", "");
    }
}
