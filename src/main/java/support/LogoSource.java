package support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yeswin.id.yy555.R;

// The picture that the welcome layer shows: the app icon.
public class LogoSource {
    final Context context;

    public LogoSource(Context context) {
        this.context = context;
    }

    Bitmap bitmap() {
        // Each call decodes a new Bitmap. BitmapFactory returns null when it cannot decode.
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }
}
