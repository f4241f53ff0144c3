/*
 * Wraps the launcher icon bitmap from a LogoSource in a drawable that uses the source context's
 * resources for density.
 */
package support;

import android.graphics.drawable.BitmapDrawable;

public class LogoDrawable extends BitmapDrawable {
    public LogoDrawable(LogoSource source) {
        super(source.context.getResources(), source.bitmap());
    }
}
