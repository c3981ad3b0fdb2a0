/*
 * Builds absolute paths inside the context's cache folder. New image names use a random UUID, so
 * calls do not collide.
 */
package us.renbenix.april.module.util;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Paths in the app's cache dir. The caller creates the parent dirs.
 */
public class CacheDirs {

    public static String getCachePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }

    /**
     * A new JPEG path under the cache's images dir, different on every call.
     */
    public static String newImagePath(Context context) {
        // Nothing is created on disk here.
        return getCachePath(context, "images" + File.separator + UUID.randomUUID() + ".jpg");
    }
}
