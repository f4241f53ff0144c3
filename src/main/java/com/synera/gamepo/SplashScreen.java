/*
 * Shows a transparent dialog and reads the first clipboard item. If that item parses as a JSON
 * object, each key/value pair is URL-encoded and appended to SmartWebView.homeUrl as a query
 * string. Then the dialog is cancelled and OpenMainTask is posted after 10 ms.
 */
package com.synera.gamepo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.yeswin.id.yy555.R;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

import support.OpenMainTask;

@SuppressLint("CustomSplashScreen")
public class SplashScreen extends Activity {
    public static final int initialState = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_layout);
        dialog.show();
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            // hasPrimaryClip was checked, so item 0 is read; non-text clips give "" and skip
            // parsing.
            ClipData.Item item = clipData.getItemAt(0);
            String text = item.getText() != null ? item.getText().toString() : "";
            if (!TextUtils.isEmpty(text)) {
                try {
                    // Text that is not a JSON object throws here and is ignored, leaving homeUrl
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(text);
                    StringBuilder queryString = new StringBuilder();
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        String encodedKey = URLEncoder.encode(key, "UTF-8");
                        // URLEncoder encodes spaces as '+', so {"a":"1 2","b":"x"} becomes
                        // "a=1+2&b=x", in the order keys() returns.
                        String encodedValue = URLEncoder.encode(value, "UTF-8");
                        if (queryString.length() > 0) {
                            queryString.append("&");
                        }
                        queryString.append(encodedKey).append("=").append(encodedValue);
                    }
                    // homeUrl is static, so this check stops the same query being appended twice
                    // when the splash runs again in one process. An empty object {} gives an empty
                    // query, which appends a lone "&".
                    if (!SmartWebView.homeUrl.endsWith("&" + queryString))
                        SmartWebView.homeUrl = SmartWebView.homeUrl + "&" + queryString;
                } catch (Exception ignored) {
                }
            }
        }


        dialog.cancel();
        Handler handler = new Handler();
        // Posted rather than run inline, so it runs after onCreate has returned.
        handler.postDelayed(new OpenMainTask(this), 10);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
