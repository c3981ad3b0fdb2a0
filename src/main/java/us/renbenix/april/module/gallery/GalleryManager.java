/*
 * Lists the device's photos through the media store with the application context given by init. It
 * is one eager instance; init must run before loadPhotos, which reads the stored context.
 */
package us.renbenix.april.module.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.gallery.data.model.GalleryItem;
import us.renbenix.common.log.Logger;

/**
 * Holds the application context for the gallery screens and lists the device's photos.
 */
public class GalleryManager {
    private static final GalleryManager instance = new GalleryManager();
    private Context context;

    public static GalleryManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity outlives its screen through this
        // singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * The photos of the media store, newest taken first. Blocks on the provider, so it runs off
     * the main thread.
     */
    public List<GalleryItem> loadPhotos() {
        List<GalleryItem> items = new ArrayList<>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID};
        // Photos with the same date taken are ordered by id, higher id first.
        String order = MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, null, null, order);
            while (cursor != null && cursor.moveToNext()) {
                // Each row's id is appended to the images uri, for example id 42 gives the
                // collection uri ending in /42.
                Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                items.add(GalleryItem.create(GalleryItem.TYPE_PHOTO, uri));
            }
        } catch (SecurityException e) {
            Logger.e("GalleryManager :loadPhotos: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
