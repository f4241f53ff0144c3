package com.appsflyer.internal;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.synera.gamepo.MainActivity;
import com.synera.gamepo.SmartWebView;

// Action 2: hands the file chooser's result to the page's waiting callback, then clears it.
public class f implements ActivityResultCallback<Uri[]> {
    private final int action;

    public f(int action, MainActivity activity) {
        this.action = action;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(Uri[] uris) {
        if (action == 2 && SmartWebView.fileCallback != null) {
            SmartWebView.fileCallback.onReceiveValue(uris);
            SmartWebView.fileCallback = null;
        }
    }
}
