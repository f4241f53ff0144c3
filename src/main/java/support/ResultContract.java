/*
 * Passes the chooser intent through unchanged and turns the picker's result into the Uri array
 * that goes back to the page.
 */
package support;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

// The file chooser: its intent in, the picked Uris out (null when cancelled).
public class ResultContract extends ActivityResultContract<Intent, Uri[]> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public Uri[] parseResult(int resultCode, Intent intent) {
        // Cancelling, or a result without data, gives null, which tells the WebView that no files
        // were chosen.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        ClipData clip = intent.getClipData();
        // A multiple selection arrives in ClipData and is checked first, since getData holds at
        // most one Uri.
        if (clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        // A single pick comes back as a one-element array.
        return intent.getData() == null ? null : new Uri[]{intent.getData()};
    }
}
