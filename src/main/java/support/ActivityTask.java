package support;

import com.synera.gamepo.MainActivity;

// Runs a step of MainActivity once the start-up config is in; action 0 sets up the WebView.
public class ActivityTask implements Runnable {
    private final MainActivity activity;
    private final int action;

    public ActivityTask(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            activity.setUpWebView();
        }
    }
}
