/*
 * The provider works on a single table. Rows that GalleryInserter.insert adds are returned by
 * query, either as the whole collection uri or as one row by its id. openFile looks up a row's
 * _data path to open the image file for readers. install must run before each test that touches
 * the store, because it also resets Glide's static state.
 */
package us.renbenix.april.module.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store for tests: an images table in memory, queried as the real provider is,
 * whose rows open the files they name.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * This is a fresh in-memory database for each provider instance, so rows never carry over to
     * the next installed store.
     */
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Glide outlives a test: a new store reuses the uris of the last one, so a new Glide too,
        // and a new application request manager on it.
        try {
            // Clearing Glide's static instance makes the next Glide.get build a new one, which has
            // no cached results for uris that a new store hands out again.
            java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            glide.set(null, null);
            java.lang.reflect.Field manager = com.bumptech.glide.manager.RequestManagerRetriever.class.getDeclaredField("applicationManager");
            manager.setAccessible(true);
            // The application-wide request manager is held separately on the retriever, so it must
            // be cleared as well, or it would keep pointing at the old Glide.
            manager.set(com.bumptech.glide.manager.RequestManagerRetriever.get(), null);
        } catch (ReflectiveOperationException e) {
            // A missing field makes the test fail at once instead of running with stale caches.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The table holds only the columns the inserter and the tests read. The autoincrement id
        // gives each inserted row a new number within one store.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
                + " mime_type TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, orientation INTEGER,"
                + " _data TEXT, _size INTEGER, latitude REAL, longitude REAL)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Uris outside the external images collection get no cursor, so openFile reports them as
        // not found.
        if (!uri.getPath().startsWith("/external/images/media")) {
            return null;
        }
        // An item uri such as .../external/images/media/7 replaces any given selection with _id=7.
        // The collection uri, ending in media, keeps the caller's selection.
        if (!uri.getLastPathSegment().equals("media")) {
            selection = "_id=" + ContentUris.parseId(uri);
        }
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the uri passed in. Inserting into the collection uri
        // therefore yields the item uri that query and openFile accept.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The row's _data path is looked up through query, so the same uri rules apply. An unknown
        // uri or an id with no row raises FileNotFoundException.
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file is always opened read-only, whatever mode was requested.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as a JPEG, matching the only kind of file the tests insert.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are never deleted, so this always reports zero.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Rows are never changed, so this always reports zero.
        return 0;
    }
}
