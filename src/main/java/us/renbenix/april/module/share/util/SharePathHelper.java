/*
 * Builds absolute file paths for collage output. getSharePath and getRequestSharePath both go
 * through newPath, which creates the folder and picks an unused file name from the current time in
 * milliseconds. The request path is a subfolder of the same Pictures/April root. getSitePath
 * instead asks CacheDirs for the single name "site.jpg" each time.
 */
package us.renbenix.april.module.share.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import us.renbenix.april.module.util.CacheDirs;

/**
 * Where shared and saved collages go. Ordinary ones get a new file in the gallery's April folder;
 * those made for a requesting app go to the request folder, which that app reads the result from.
 * The site copy, the one handed to share targets, is one cache file.
 */
public class SharePathHelper {
    private static final String FOLDER = "April";
    private static final String REQUEST_FOLDER = "request";

    public static String getSharePath() {
        return newPath(getRoot());
    }

    public static String getRequestSharePath() {
        return newPath(new File(getRoot(), REQUEST_FOLDER));
    }

    public static String getSitePath(Activity activity) {
        return CacheDirs.getCachePath(activity, "site.jpg");
    }

    private static File getRoot() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
    }

    private static String newPath(File dir) {
        // The result of mkdirs is ignored, so a folder that already exists does not stop the path
        // from being built.
        dir.mkdirs();
        long time = System.currentTimeMillis();
        File file = new File(dir, FOLDER + "_" + time + ".jpg");
        // Increases the millisecond stamp until the name is free. For example, if April_1000.jpg
        // exists, the path becomes April_1001.jpg, and if that exists too, April_1002.jpg.
        while (file.exists()) {
            file = new File(dir, FOLDER + "_" + (++time) + ".jpg");
        }
        return file.getAbsolutePath();
    }
}
