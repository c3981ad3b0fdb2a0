/*
 * The single callback that GlideManager's asynchronous loads report to.
 */
package us.renbenix.april.appbase.glide;

import android.graphics.Bitmap;

/**
 * Told on the main thread when an asynchronous load ends; the bitmap is null when it failed.
 */
public interface BitmapListener {
    void onBitmapLoaded(Bitmap bitmap);
}
