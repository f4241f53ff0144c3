package com.appsflyer.internal;

import android.app.Activity;
import android.content.Intent;

import com.synera.gamepo.MainActivity;

// Action 11: the splash opens MainActivity and finishes.
public class e implements Runnable {
    private final int action;
    private final Activity activity;

    public e(int action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (action == 11) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
