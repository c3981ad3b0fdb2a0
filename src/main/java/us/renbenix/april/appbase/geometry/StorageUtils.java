/*
 * Turns photo ids into uri strings and finds app-owned storage folders, preferring external app
 * storage.
 */
package us.renbenix.april.appbase.geometry;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class StorageUtils {
    /**
     * A picked photo is given as a uri string or as a file path.
     */
    public static String toUriString(String id) {
        if (id.contains("://")) {
            return id;
        }
        return Uri.fromFile(new File(id)).toString();
    }

    public static String getDirPath(String name) {
        Context context = AppEnvironment.getInstance().getAppContext();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files dir is used then.
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
