/*
 * Reads an image's dimensions without decoding its pixels. It also decodes a file to an exact
 * size, first choosing a power-of-two subsample from those dimensions and then scaling to the
 * target.
 */
package us.renbenix.april.module.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Size reads and scaled decodes of image files.
 */
public class BitmapUtils {

    /**
     * The image's width and height, or {0, 0} when the file is not an image.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read. decodeFile leaves outWidth and outHeight at -1 when it fails,
        // hence the clamp to 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Decodes the file at exactly width x height, subsampling first while the image is at least
     * twice that size. Null when the file is not an image.
     */
    public static Bitmap decodeFileThumbnail(String path, int width, int height) {
        int[] size = getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at least the
        // target. Example: a 4000 x 3000 file asked for at 900 x 600 stops at a sample size of 4
        // and decodes 1000 x 750.
        while (size[0] / (options.inSampleSize * 2) >= width && size[1] / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return its input, so the decoded bitmap is recycled only when a
        // new one came back.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
