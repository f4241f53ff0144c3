package support;

import android.app.Activity;

import com.yeswin.id.yy555.R;

public class ThemeHelper {
    // The colour of the app's task in the recent apps list, the same as its status bar.
    public static int getTaskColor(Activity activity) {
        // The getColor overload that takes a theme needs API 23.
        return activity.getResources().getColor(R.color.black, activity.getTheme());
    }
}
