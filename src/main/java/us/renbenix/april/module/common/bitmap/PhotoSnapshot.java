/*
 * Holds one photo's uri and bitmap together as an immutable pair, the unit that an image cache's
 * addData accepts.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

public class PhotoSnapshot {
    private final Uri uri;
    private final Bitmap bitmap;

    public PhotoSnapshot(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
