/*
 * Exposes two yes/no checks to JavaScript: an emulator guess from Build's fingerprint, model,
 * hardware and product strings, and a root guess from the build tags and the presence of an su
 * binary. Neither method keeps state, so each call reads Build and the file system again.
 */
package app.env;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import java.io.File;

// "EnvironmentDetector": tells the page whether the device looks like an emulator or rooted.
public class EnvironmentJsBridge {
    /**
     * isRooted checks these paths in order, and the first one that exists ends the scan.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    public EnvironmentJsBridge(Context context) {
    }

    @JavascriptInterface
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator");
    }

    @JavascriptInterface
    public boolean isRooted() {
        // Build.TAGS can be null, hence the check before contains; a test-keys build counts as
        // rooted without touching the file system.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
