/*
 * Builds one MediaStore images row from a JPEG file's name and size plus the given time,
 * orientation and location. It inserts the row into the external images table and returns whatever
 * the resolver returns.
 */
package us.renbenix.april.module.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registers a saved JPEG with the device gallery through MediaStore.
 */
public class GalleryInserter {

    /**
     * Inserts an images row for the file: names, date taken (ms), added and modified (s), the
     * orientation, size and, when a location is given, its latitude and longitude. Returns the
     * row's uri.
     */
    public static Uri insert(ContentResolver resolver, String path, long dateTaken, Location location,
                             int orientation, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        // The title drops the extension. A name with no dot, or whose only dot comes first, is
        // kept whole. Example: IMG_1.jpg gives IMG_1.
        values.put(MediaStore.Images.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        // These two columns hold seconds, so the millisecond time is divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, path);
        // The length is read now, so the file must already be written.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
