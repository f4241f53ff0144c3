/*
 * Starts MainActivity from the given activity and finishes the starter, so Back in MainActivity
 * does not return to it.
 */
package support;

import android.app.Activity;
import android.content.Intent;

import com.synera.gamepo.MainActivity;

// The splash opens MainActivity and finishes.
public class OpenMainTask implements Runnable {
    private final Activity activity;

    public OpenMainTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
