/*
 * Wraps a remote web app in a full-screen WebView and wires it to push notifications, a rate
 * prompt and several JavaScript bridges. On create, a background thread posts an empty JSON body
 * to fetch config. The config can set the push app key and popup flag, and it replaces the server
 * URL list and home URL held in SmartWebView statics. It then runs the ActivityTask on the UI
 * thread whether or not the request succeeded. setUpWebView builds the layout, notification
 * channel, rate dialog counters and WebView settings, then starts loading SmartWebView.homeUrl.
 * Config written after that read does not change the first page loaded.
 */
package com.synera.gamepo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ServiceWorkerController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.MTPushPrivatesApi;
import com.yeswin.id.yy555.R;

import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Callable;

import support.ActivityTask;
import support.AdIdBridge;
import support.AfJsBridge;
import support.AndroidIdBridge;
import support.AppChromeClient;
import support.AppServiceWorkerClient;
import support.AppWebViewClient;
import support.BackgroundTask;
import support.ChannelHelper;
import support.DataUrlDownloadTask;
import support.FileChooserCallback;
import app.env.EnvironmentJsBridge;
import support.JsonPostTask;
import support.LogoDrawable;
import support.LogoSource;
import support.RateDialogListener;
import support.RatePrompt;
import support.ResultContract;
import support.ThemeHelper;
import support.UrlLoadTask;
import support.WebDownloadListener;
import support.WebHelper;
import support.WebTokenBridge;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this activity and any code that reaches MainActivity.webHelper
     * share one helper; used for direct loadUrl calls below.
     */
    public static final WebHelper webHelper = new WebHelper();
    /**
     * Starts at 1; getVersion overwrites it from "is_pop_jiguang" when present, and forces it to 0
     * when the config has no "jiguangParam" at all.
     */
    public int isPopJiguang = 1;
    public JSONObject jiguangParams;
    /**
     * Registered in setUpWebView under the key "file_chooser"; it stays null until that method has
     * run.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only crash handler init and thread start are guarded here, so setUpWebView in the catch
        // runs only if one of those throws; on the normal path the ActivityTask callback is what
        // runs after the request.
        try {
            CrashHandler.getInstance().init(this);
            ActivityTask runnable = new ActivityTask(this);
            // getVersion blocks on JsonPostTask.call, so it runs on its own thread and hands the
            // callback back to the UI thread when done.
            new Thread(() -> getVersion(runnable)).start();
        } catch (Exception ignored) {
            setUpWebView();
        }
    }

    /**
     * Sends "{}" with header Pt-mac-type: app-android, then parses the reply. Any exception at any
     * step silently skips the rest of the parsing, but the finally block still posts the callback,
     * so startup carries on with the default fields.
     */
    public void getVersion(Runnable callback) {
        final String[][] headers = {
                {"Pt-mac-type", "app-android"}
        };
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        String jsonBody = "{}";
        final RequestBody body = RequestBody.create(contentType, jsonBody);
        Callable<String> httpRequest = new JsonPostTask(body,
                headers);
        try {
            String response = httpRequest.call();
            // The raw response goes to its own background task before any parsing, so that task
            // still receives it even if the JSON below turns out to be malformed.
            getVersionDialog(response);
            MTPushPrivatesApi.init(this);
            JSONObject jsonObject = new JSONObject(response);
            // getJSONObject throws when "data" is missing or not an object, which jumps straight
            // to the empty catch and leaves all fields as they were.
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                if (data.has("jiguangParam")) {
                    jiguangParams = data.getJSONObject("jiguangParam");
                    if (jiguangParams != null) {
                        // A missing or bad appKey is swallowed here so the popup flag and server
                        // list below are still applied.
                        try {
                            String appKey = jiguangParams.getString("appKey");
                            MTCorePrivatesApi.configAppKey(this, appKey);
                        } catch (Exception ignored) {
                        }
                    }
                    // Only overrides when the key exists; otherwise isPopJiguang keeps its earlier
                    // value, 1 by default.
                    if (jiguangParams.has("is_pop_jiguang")) {
                        isPopJiguang = jiguangParams.getInt("is_pop_jiguang");
                    }
                } else {
                    jiguangParams = null;
                    isPopJiguang = 0;
                }
                // Replacing the list also resets usedUrls so every new URL counts as untried; with
                // ["a","b"] homeUrl becomes "a", while an empty list leaves homeUrl unchanged.
                if (data.has("serverUrlList")) {
                    SmartWebView.serverUrls = data.getJSONArray("serverUrlList");
                    SmartWebView.usedUrls = new JSONArray();
                    if (SmartWebView.serverUrls.length() > 0)
                        SmartWebView.homeUrl = SmartWebView.serverUrls.getString(0);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (callback != null)
                runOnUiThread(callback);
        }
    }

    public void getVersionDialog(String response) {
        Thread thread = new Thread(new BackgroundTask(this, response));
        thread.start();
    }


    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    // Loads the first server URL not tried yet, otherwise the given URL (or the error page if that fails).
    public final void loadUrlOrFallback(String url) {
        String firstUnusedUrl = SmartWebView.getFirstUnusedUrl();
        if (firstUnusedUrl != null) {
            new Thread(new UrlLoadTask(this, firstUnusedUrl)).start();
            return;
        }
        // Reached only when every server URL is already in usedUrls or the list is empty.
        try {
            try {
                webHelper.loadUrl(url);
            } catch (Exception e) {
                webHelper.loadUrl("file:///android_asset/error.html");
            }
        } finally {
            // Runs after either the normal load or the error page. The first time through, it
            // clears WebView history while the welcome view is still up, then swaps the welcome
            // view for the WebView.
            if (findViewById(R.id.msw_welcome).getVisibility() == View.VISIBLE) {
                SmartWebView.webView.clearHistory();
                findViewById(R.id.msw_welcome).setVisibility(View.GONE);
                findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setUpWebView() {
        fileChooserLauncher = getActivityResultRegistry().register("file_chooser", new ResultContract(), new FileChooserCallback());
        // A non-empty stored "ORIENT" overrides orientationMode and must parse as an int. 1 locks
        // portrait, 2 locks landscape, and anything else except 5 is unspecified. 5 only flips
        // orientationMode between 1 and 2 without calling setRequestedOrientation; with the
        // default 0 it becomes 1.
        int currentOrientation = SmartWebView.orientationMode;
        String orientationSetting = WebHelper.getValue("ORIENT");
        if (!Objects.equals(orientationSetting, ""))
            currentOrientation = Integer.parseInt(orientationSetting);
        if (currentOrientation == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (currentOrientation == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (currentOrientation == 5)
            SmartWebView.orientationMode = SmartWebView.orientationMode == 1 ? 2 : 1;
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // ServiceWorkerController exists only from API 24.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ServiceWorkerController.getInstance().setServiceWorkerClient(new AppServiceWorkerClient());
        }
        // A second instance that is not the task root closes itself before inflating anything, so
        // nothing below runs for it.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Must come before every findViewById below, which all look up views in this layout.
        setContentView(R.layout.activity_main);
        SmartWebView.webView = findViewById(R.id.msw_view);
        @SuppressLint({"SetJavaScriptEnabled", "MissingInflatedId"}) WebView printWebView = findViewById(R.id.print_view);
        ImageView splashLogoImage = findViewById(R.id.msw_logo);
        LogoSource logoSource = new LogoSource(splashLogoImage.getContext());
        LogoDrawable logo = new LogoDrawable(logoSource);
        splashLogoImage.setImageDrawable(logo);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; older devices skip channel setup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelHelper.createChannel(SmartWebView.notificationChannelId, getString(R.string.notification_channel_name));
            channel.setDescription(getString(R.string.notification_channel_desc));
            ChannelHelper.enableLights(channel);
            ChannelHelper.enableVibration(channel);
            ChannelHelper.enableBadge(channel);
            notificationManager.createNotificationChannel(channel);
        }
        SmartWebView.progressBar = findViewById(R.id.msw_progress);
        Handler handler = new Handler();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The rate prompt bookkeeping below runs only when an active network is reported; offline
        // launches neither count nor show the dialog.
        if (activeNetworkInfo != null) {
            // Double-checked lazy creation, so all activities share one RatePrompt instance.
            if (RatePrompt.instance == null) {
                synchronized (RatePrompt.class) {
                    if (RatePrompt.instance == null) {
                        RatePrompt.instance = new RatePrompt(this);
                    }
                }
            }
            RatePrompt rate = RatePrompt.instance;
            rate.installDays = SmartWebView.rateInstallDays;
            rate.launchTimes = SmartWebView.rateLaunchTimes;
            // Thresholds are 3 days since install, 10 launches and a 2-day remind gap.
            rate.remindInterval = 2;
            Context context = rate.context;
            long millis = RatePrompt.getPreferences(context).getLong("android_rate_install_date", 0L);
            // 0 means no install date was ever stored, so the first qualifying launch records the
            // current time once.
            if (millis == 0L) {
                long installDate = new Date().getTime();
                SharedPreferences.Editor editor = RatePrompt.getPreferences(context).edit();
                editor.putLong("android_rate_install_date", installDate);
                editor.apply();
            }
            int launchTimes = RatePrompt.getPreferences(context).getInt("android_rate_launch_times", 0);
            launchTimes++;
            SharedPreferences.Editor editor = RatePrompt.getPreferences(context).edit();
            editor.putInt("android_rate_launch_times", launchTimes);
            editor.apply();
            boolean isAgreeShowDialog = RatePrompt.getPreferences(context).getBoolean("android_rate_is_agree_show_dialog", true);
            // Example: on the 10th counted launch, installed 4 days ago, with no remind time
            // stored, the remind check sees now minus 0. That passes the 2-day gap, so the dialog
            // shows unless the agree flag was set false.
            if (isAgreeShowDialog && RatePrompt.getPreferences(context).getInt("android_rate_launch_times", 0) >= rate.launchTimes) {
                long installDate = RatePrompt.getPreferences(context).getLong("android_rate_install_date", 0L);
                if (new Date().getTime() - installDate >= rate.installDays * DateUtils.DAY_IN_MILLIS) {
                    long remindDate = RatePrompt.getPreferences(context).getLong("android_rate_remind_interval", 0L);
                    if (new Date().getTime() - remindDate >= rate.remindInterval * DateUtils.DAY_IN_MILLIS) {
                        if (!isFinishing()) {
                            int sdkInt = Build.VERSION.SDK_INT;
                            // API 21 and 22 get the custom Lollipop style; other levels pass 0, so
                            // the builder uses the default theme.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                    sdkInt != Build.VERSION_CODES.LOLLIPOP && sdkInt != Build.VERSION_CODES.LOLLIPOP_MR1 ? 0 : R.style.CustomLollipopDialogStyle);
                            builder.setMessage(getString(R.string.rate_dialog_message));
                            builder.setTitle(getString(R.string.rate_dialog_title));
                            builder.setCancelable(false);
                            // The integer tells the shared listener which button was pressed: 0
                            // ok, 1 cancel, 2 no.
                            builder.setPositiveButton(getString(R.string.rate_dialog_ok), new RateDialogListener(this, 0));
                            builder.setNeutralButton(getString(R.string.rate_dialog_cancel), new RateDialogListener(this, 1));
                            builder.setNegativeButton(getString(R.string.rate_dialog_no), new RateDialogListener(this, 2));
                            builder.create().show();
                        }
                    }
                }
            }
        }
        handler.postDelayed(null, 60000);
        // WebHelper stores settings as "KEY=value" strings; DEVICE_INFO holds the multi-line build
        // summary assembled below.
        WebHelper.setValue("DEVICE=android");
        String build = "VERSION.RELEASE : " + Build.VERSION.RELEASE +
                "\nVERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL +
                "\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT +
                "\nBOARD : " + Build.BOARD +
                "\nBOOTLOADER : " + Build.BOOTLOADER +
                "\nBRAND : " + Build.BRAND +
                "\nDISPLAY : " + Build.DISPLAY +
                "\nFINGERPRINT : " + Build.FINGERPRINT +
                "\nHARDWARE : " + Build.HARDWARE +
                "\nHOST : " + Build.HOST +
                "\nID : " + Build.ID +
                "\nMANUFACTURER : " + Build.MANUFACTURER +
                "\nMODEL : " + Build.MODEL +
                "\nPRODUCT : " + Build.PRODUCT +
                "\nTAGS : " + Build.TAGS +
                "\nTIME : " + Build.TIME +
                "\nTYPE : " + Build.TYPE +
                "\nUNKNOWN : " + Build.UNKNOWN +
                "\nUSER : " + Build.USER;
        WebHelper.setValue("DEVICE_INFO=" + build);
        WebHelper.setValue("DEV_API=" + Build.VERSION.SDK_INT);
        WebSettings webSettings = SmartWebView.webView.getSettings();
        // Both flags are true constants, so the final user agent is always userAgentOverride
        // followed by " SWVAndroid".
        if (SmartWebView.overrideUserAgent || SmartWebView.appendUserAgent) {
            String currentUA = webSettings.getUserAgentString();
            String newUA = currentUA;
            if (SmartWebView.overrideUserAgent)
                newUA = SmartWebView.userAgentOverride;
            if (SmartWebView.appendUserAgent)
                newUA = newUA + " " + SmartWebView.userAgentSuffix;
            webSettings.setUserAgentString(newUA);
        }
        // JavaScript, DOM storage and database are on for the web app. File URLs cannot read other
        // files or other origins, while plain file access stays on for the bundled error page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        SmartWebView.webView.setHapticFeedbackEnabled(false);
        SmartWebView.webView.setDownloadListener(new WebDownloadListener(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Each bridge appears to page script as a global object under the given name, for example
        // window.AndroidId.
        SmartWebView.webView.addJavascriptInterface(new AfJsBridge(getApplicationContext()), "AfBridge");
        WebTokenBridge webTokenBridge = new WebTokenBridge(this);
        SmartWebView.webView.addJavascriptInterface(webTokenBridge, "WebToken");
        // Kept in a static so other code can reach the same bridge instance that the page talks
        // to.
        SmartWebView.tokenBridge = webTokenBridge;
        SmartWebView.webView.addJavascriptInterface(new AdIdBridge(getApplicationContext()), "GoogleAdId");
        SmartWebView.webView.addJavascriptInterface(new AndroidIdBridge(getApplicationContext()), "AndroidId");
        SmartWebView.webView.addJavascriptInterface(new EnvironmentJsBridge(getApplicationContext()), "EnvironmentDetector");
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        SmartWebView.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        SmartWebView.webView.setVerticalScrollBarEnabled(false);

        // The client is attached before the load starts so the first navigation already goes
        // through it.
        SmartWebView.webView.setWebViewClient(new AppWebViewClient(this));
        try {
            String target = SmartWebView.homeUrl;
            // A blank or null homeUrl loads about:blank directly; otherwise the load is handed to
            // UrlLoadTask on a new thread.
            if (target != null && !target.trim().isEmpty()) {
                new Thread(new UrlLoadTask(this, target)).start();
            } else {
                webHelper.loadUrl("about:blank");
            }
        } catch (Exception ignored) {
        }

        SmartWebView.webView.setWebChromeClient(new AppChromeClient(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is null until setUpWebView has run, so the lifecycle hooks guard every use.
        if (SmartWebView.webView != null)
            SmartWebView.webView.onResume();
        // The task description takes a Bitmap icon and colour from API 23; it sets the recents
        // entry to the app name, launcher icon and theme colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), bitmap, ThemeHelper.getTaskColor(this));
            setTaskDescription(taskDescription);
        }
    }

    public void handleDataUrlDownload(String dataUrl, String mimetype, String filename) {
        // DataUrlDownloadTask takes mimetype before dataUrl, which is the reverse of this method's
        // parameter order.
        new Thread(new DataUrlDownloadTask(this,
                mimetype, dataUrl, filename)).start();
    }
/**
 * Writes through MediaStore into the Downloads folder and returns true only once all bytes are
 * written. Before API 29, or when insert returns null or any step throws, it returns false.
 */
public final boolean saveToDownloads(byte[] data, String fileName, String mimeType) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = this.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream fos = resolver.openOutputStream(uri)) {
                        fos.write(data);
                        fos.flush();
                    } catch (Exception e) {
                        // Removes the half-written entry before rethrowing, so the outer catch
                        // returns false without leaving an empty file in Downloads.
                        resolver.delete(uri, null, null);
                        throw e;
                    }
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView keeps its own back/forward list in the bundle; onRestoreInstanceState feeds
        // the same bundle back.
        if (SmartWebView.webView != null)
            SmartWebView.webView.saveState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (SmartWebView.webView != null)
            SmartWebView.webView.restoreState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SmartWebView.webView != null)
            SmartWebView.webView.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back steps through the WebView history first and only leaves the activity once there
            // is nothing to go back to.
            if (SmartWebView.webView != null && SmartWebView.webView.canGoBack()) {
                SmartWebView.webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (java.lang.ArithmeticException ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
