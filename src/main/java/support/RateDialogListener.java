/*
 * Each listener is built for one button index. On click it may open the store, records the choice
 * in the rate prompt's preferences and passes the index to the callback of the current RatePrompt.
 */
package support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// The rate dialog's buttons: 0 opens the store page, 1 asks again later, 2 stops asking.
public class RateDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int which;

    public RateDialogListener(Activity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        String packageName = activity.getPackageName();
        // The index given at construction decides what happens; the button id the dialog passes is
        // not read.
        if (which == 0) {
            try {
                // market: opens the store app, and when none handles it the catch falls back to
                // the web store page.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        // Index 1 stores the current time as the remind mark. Every other index, rating included,
        // turns the dialog off for good.
        if (which == 1) {
            RatePrompt.getPreferences(activity).edit().putLong("android_rate_remind_interval", System.currentTimeMillis()).apply();
        } else {
            RatePrompt.getPreferences(activity).edit().putBoolean("android_rate_is_agree_show_dialog", false).apply();
        }
        // The volatile instance is read once into a local, so it cannot change between the null
        // check and the call.
        RatePrompt prompt = RatePrompt.instance;
        if (prompt != null && prompt.callback != null) {
            prompt.callback.onClickButton(which);
        }
    }
}
