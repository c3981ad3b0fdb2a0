/*
 * Pairs a photo's uri with its full-size bitmap and its scaled copy in an immutable holder;
 * callers must check each bitmap for null.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A photo's original (memory) bitmap and its scaled (disk) copy; either may be null.
 */
public class BitmapRecord {
    private final Uri uri;
    private final Bitmap memoryBitmap;
    private final Bitmap diskBitmap;

    /**
     * The bitmaps are kept by reference; a bitmap recycled elsewhere is recycled here too.
     */
    public BitmapRecord(Uri uri, Bitmap memoryBitmap, Bitmap diskBitmap) {
        this.uri = uri;
        this.memoryBitmap = memoryBitmap;
        this.diskBitmap = diskBitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getMemoryBitmap() {
        return memoryBitmap;
    }

    public Bitmap getDiskBitmap() {
        return diskBitmap;
    }
}
