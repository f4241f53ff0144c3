// Stand-in for the EngageLab push SDK's receiver (the SDK and its push server are not run here).
// The push service reaches the app with an ACTION broadcast whose EXTRA_EVENT names the callback;
// the message objects carry the intent's extras.
package com.engagelab.privates.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;

public class MTCommonReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.engagelab.privates.intent.PUSH";
    public static final String EXTRA_EVENT = "event";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        switch (String.valueOf(intent.getStringExtra(EXTRA_EVENT))) {
            case "connect": onConnectStatus(context, intent.getBooleanExtra("connected", false)); break;
            case "status": onNotificationStatus(context, intent.getBooleanExtra("enabled", false)); break;
            case "arrived": onNotificationArrived(context, new NotificationMessage(extras)); break;
            case "clicked": onNotificationClicked(context, new NotificationMessage(extras)); break;
            case "deleted": onNotificationDeleted(context, new NotificationMessage(extras)); break;
            case "unshow": onNotificationUnShow(context, new NotificationMessage(extras)); break;
            case "custom": onCustomMessage(context, new CustomMessage(extras)); break;
            case "token": onPlatformToken(context, new PlatformTokenMessage(extras)); break;
            default: break;
        }
    }

    public void onConnectStatus(Context context, boolean connected) {
    }

    public void onNotificationStatus(Context context, boolean enabled) {
    }

    public void onNotificationArrived(Context context, NotificationMessage message) {
    }

    public void onNotificationClicked(Context context, NotificationMessage message) {
    }

    public void onNotificationDeleted(Context context, NotificationMessage message) {
    }

    public void onNotificationUnShow(Context context, NotificationMessage message) {
    }

    public void onCustomMessage(Context context, CustomMessage message) {
    }

    public void onPlatformToken(Context context, PlatformTokenMessage message) {
    }
}
