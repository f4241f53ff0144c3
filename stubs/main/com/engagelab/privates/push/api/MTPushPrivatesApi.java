// Stand-in for the EngageLab push SDK's push API: init connects at once, giving this device a
// registration id made once and kept, and tells the app's receiver that it is connected.
package com.engagelab.privates.push.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;

import java.util.UUID;

public class MTPushPrivatesApi {
    public static void init(Context context) {
        SharedPreferences preferences = MTCorePrivatesApi.preferences(context);
        if (!preferences.contains("registration_id")) {
            preferences.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        context.sendBroadcast(new Intent(MTCommonReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(MTCommonReceiver.EXTRA_EVENT, "connect")
                .putExtra("connected", true));
    }
}
