/*
 * Looks up the app's launcher activity, then sends the launcher badge broadcast with the count and
 * that activity's package and class names.
 */
package support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

// Sets the count on the app's launcher icon through the launchers' badge broadcast.
public class BadgeHelper {
    public static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setCount(int count, Context context) throws BadgeException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A missing launch intent and one without a component both end in BadgeException before
        // anything is sent.
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            throw new BadgeException("no launcher activity for " + context.getPackageName());
        }
        // sendBroadcast gets no reply, so a launcher that does not listen for this action ignores
        // the count silently.
        context.sendBroadcast(new Intent(ACTION_BADGE)
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", launcher.getPackageName())
                .putExtra("badge_count_class_name", launcher.getClassName()));
    }
}
