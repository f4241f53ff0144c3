package support;

import com.synera.gamepo.MainActivity;

// Sets up MainActivity's WebView once the start-up config is in.
public class ActivityTask implements Runnable {
    private final MainActivity activity;

    public ActivityTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This is the whole task. Posting it is what delays the WebView set-up.
        activity.setUpWebView();
    }
}
