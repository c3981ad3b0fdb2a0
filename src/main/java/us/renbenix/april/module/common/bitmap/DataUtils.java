/*
 * Tells whether a snapshot can be stored: false for a null snapshot or for a bitmap that is null
 * or recycled, and true otherwise; only a null snapshot is logged.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;

import us.renbenix.common.log.Logger;

public class DataUtils {
    public static boolean isAvailable(PhotoSnapshot uriData) {
        boolean isAvailable = true;
        if (uriData == null) {
            isAvailable = false;
            Logger.info("DataUtils :isAvailable: uriData is null");
        } else {
            Bitmap bitmap = uriData.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                isAvailable = false;
            }
        }

        return isAvailable;
    }
}
