package support;

import android.content.Context;
import android.content.SharedPreferences;

// What the rate prompt keeps: its settings, its callback and its preferences file.
public class RatePrompt {
    public static volatile RatePrompt instance;
    public RateCallback callback;
    public int installDays;
    public int launchTimes;
    public int remindInterval;
    public final Context context;

    public RatePrompt(Context context) {
        // The application context is kept so the static instance never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Shared with RateDialogListener; the file name and keys must match there.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }
}
