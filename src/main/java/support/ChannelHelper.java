/*
 * Small wrappers that create a notification channel at default importance and switch on its
 * lights, vibration and badge. The channel has to be registered with NotificationManager before it
 * has any effect.
 */
package support;

import android.app.NotificationChannel;
import android.app.NotificationManager;

// Builds the app's notification channel (Android 8 and later).
public class ChannelHelper {
    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level first.
     */
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void enableBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }
}
