/*
 * Receives push SDK callbacks and keeps an unread counter in the "badge" preferences under
 * "unread_count", mirrored onto the launcher badge. An arriving notification adds one, while a
 * click or delete resets it to zero. On connect, the push token is synced through a new
 * WebTokenBridge. The remaining callbacks do nothing.
 */
package com.synera.gamepo;

import android.content.Context;
import android.content.SharedPreferences;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;

import support.BadgeException;
import support.BadgeHelper;
import support.WebTokenBridge;

public class UserReceiver extends MTCommonReceiver {

    private static final String TAG = "UserReceiver";

    @Override
    public final void onCustomMessage(Context context, CustomMessage customMessage) {
    }


    @Override
    public final void onNotificationStatus(Context context, boolean enabled) {

    }

    @Override
    public final void onNotificationArrived(Context context, NotificationMessage notificationMessage) {
        SharedPreferences prefs = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
        // Example: a stored count of 2 becomes 3, is saved, and the badge shows 3.
        int count = prefs.getInt("unread_count", 0);
        count++;
        prefs.edit().putInt("unread_count", count).apply();
        try {
            // The count is already saved before this call, so a BadgeException only leaves the
            // launcher icon out of date.
            BadgeHelper.setCount(count, context);
        } catch (BadgeException e) {
            // ignore badge exception
        }
    }

    @Override
    public final void onNotificationUnShow(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public final void onNotificationClicked(Context context, NotificationMessage notificationMessage) {
        SharedPreferences prefs = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
        // Any click clears the whole count, not just one notification's share.
        prefs.edit().putInt("unread_count", 0).apply();
        try {
            BadgeHelper.setCount(0, context);
        } catch (BadgeException e) {
            // ignore badge exception
        }
    }

    @Override
    public final void onNotificationDeleted(Context context, NotificationMessage notificationMessage) {
        SharedPreferences prefs = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
        prefs.edit().putInt("unread_count", 0).apply();
        try {
            BadgeHelper.setCount(0, context);
        } catch (BadgeException e) {
            // ignore badge exception
        }
    }



    @Override
    public final void onConnectStatus(Context context, boolean connected) {
        if (connected) {
            // The returned registration ID is not used here; the token sync goes through a fresh
            // WebTokenBridge built from this receiver's context.
            MTCorePrivatesApi.getRegistrationId(context);
            new WebTokenBridge(context).syncToken();
        }
    }
    @Override
    public final void onPlatformToken(Context context, PlatformTokenMessage platformTokenMessage) {
    }
}
