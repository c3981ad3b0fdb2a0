/*
 * Stores scaled bitmaps by uri and holds the static sizes used for images. The owner argument is
 * not kept, and clone gives a copy with its own map.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The repository's store of scaled (disk) bitmaps, and the sizes those copies are made at.
 */
public class AppGlobals extends BitmapMapStore {
    /**
     * Public, static and non-final: a change here applies to every instance at once.
     */
    public static int largeImageSize = 1280;
    public static int defaultSize = 1024;
    public static int MAX_IMAGE_SIZE = 2048;

    /**
     * Owner is not stored, which is why clone can pass null.
     */
    public AppGlobals(DataRepository owner) {
    }

    public void putDiskBitmap(Uri uri, Bitmap bitmap) {
        put(uri, bitmap);
    }

    @Override
    protected Object clone() {
        // The copy gets a new map holding the same Bitmap objects. Later puts and removes stay
        // separate, but recycling a bitmap affects both.
        AppGlobals copy = new AppGlobals(null);
        copy.bitmaps.putAll(bitmaps);
        return copy;
    }
}
