/*
 * Declares a bitmap store keyed by uri, with put, get, single removal and clearing.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

public interface UriBitmapStore {
    void put(Uri uri, Bitmap bitmap);

    void remove(Uri uri);

    void clear();

    Bitmap get(Uri uri);
}
