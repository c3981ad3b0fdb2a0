/*
 * Checks that GalleryInserter.insert writes one row into the media store for a saved JPEG. The
 * in-memory MediaStoreProvider is installed first, so the application's content resolver reaches
 * it. The returned uri is then queried, and each column the inserter is expected to fill is
 * compared.
 */
package us.renbenix.april.module.util;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import us.renbenix.location.data.PGLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryInserterTest {

    @Test
    public void insertsASavedJpegIntoTheMediaStore() throws Exception {
        // This must run before the insert, because it registers the provider under the media store
        // authority that the resolver routes to.
        MediaStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "April_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PGLocation location = new PGLocation("gps");
        location.setLatitude(31.2);
        location.setLongitude(121.5);

        // The arguments are the path, the time taken in milliseconds, the location, the
        // orientation in degrees, and the file whose length becomes the size.
        Uri uri = GalleryInserter.insert(app.getContentResolver(), file.getPath(), 1500000000123L, location, 90, file);

        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getPath(), cursor.getString(cursor.getColumnIndex("_data")));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
            // The title is the file name without its extension: April_1.jpg gives April_1.
            assertEquals("April_1", cursor.getString(cursor.getColumnIndex("title")));
            assertEquals(1500000000123L, cursor.getLong(cursor.getColumnIndex("datetaken")));
            // The date added is kept in seconds: 1500000000123 ms / 1000 = 1500000000, with the
            // remainder dropped.
            assertEquals(1500000000L, cursor.getLong(cursor.getColumnIndex("date_added")));
            assertEquals(90, cursor.getInt(cursor.getColumnIndex("orientation")));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex("_size")));
            assertEquals(31.2, cursor.getDouble(cursor.getColumnIndex("latitude")), 1e-9);
            assertEquals(121.5, cursor.getDouble(cursor.getColumnIndex("longitude")), 1e-9);
        }
    }
}
