/*
 * Singleton access to a SQLite table named weather, reached through WeatherDbHelper with the file
 * name and schema version given in init, which must be called before any other method. Rows hold
 * time, latitude, longitude, a weather string and an _id, and map to WeatherRecord in readWeather.
 * Every method is synchronized on the one instance, opens the writable database and wraps its work
 * in a transaction unless the thread already holds one. It commits and closes the database only
 * when it began the transaction itself, so a caller that opened an outer transaction keeps control
 * of commit and close.
 */
package us.renbenix.april.module.common.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.common.log.Logger;

public class WeatherStore {
    /**
     * Created eagerly during class initialization, so getInstance needs no locking.
     */
    private static WeatherStore instance = new WeatherStore();

    public static WeatherStore getInstance() {
        return instance;
    }

    private WeatherStore() {
    }

    private WeatherDbHelper dbHelper;

    public synchronized void init(Context context) {
        // A second call replaces the helper, and later calls use the new context.
        dbHelper = new WeatherDbHelper(context,
                "pg_location_weather.db",
                null,
                2);
    }

    public synchronized int insertWeather(WeatherRecord weather) {
        // Stays -1 for a null record, and db.insert also returns -1 on failure, so callers see
        // both cases the same way; the row id is cast from long to int.
        int id = -1;
        if (weather == null) {
            Logger.w("weather is null !!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // When a transaction is already open, this method must not commit or close, because
            // that would end work the outer caller still owns.
            boolean isTransaction = db.inTransaction();
            if (!isTransaction) {
                db.beginTransaction();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", weather.getTime());
            contentValues.put("latitude", weather.getLatitude());
            contentValues.put("longitude", weather.getLongitude());
            contentValues.put("weather", weather.getWeather());
            id = (int) db.insert("weather", null, contentValues);
            if (!isTransaction) {
                // Marking success before endTransaction makes the insert commit; without it
                // endTransaction rolls the work back.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
        return id;
    }

    public synchronized void updateWeather(WeatherRecord weather) {
        if (weather == null) {
            Logger.w("weather is null !!!");
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean isTransaction = db.inTransaction();
            if (!isTransaction) {
                db.beginTransaction();
            }
            int id = weather.getId();
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", weather.getTime());
            contentValues.put("latitude", weather.getLatitude());
            contentValues.put("longitude", weather.getLongitude());
            contentValues.put("weather", weather.getWeather());
            // Matches the row by the record's id; if no row has that id, nothing changes and no
            // error is raised.
            db.update("weather", contentValues, "_id = ?", new String[]{String.valueOf(id)});
            if (!isTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
    }

    public synchronized List<WeatherRecord> getAllWeather() {
        List<WeatherRecord> weatherList = new ArrayList<>();
        // The writable handle is opened for a read as well, so the same transaction handling
        // applies here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isTransaction = db.inTransaction();
        if (!isTransaction) {
            db.beginTransaction();
        }
        Cursor cursor = db.query("weather", null, null, null, null, null, null);
        // moveToFirst is false for an empty table, so an empty list is returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                weatherList.add(readWeather(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!isTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return weatherList;
    }

    private WeatherRecord readWeather(Cursor cursor) {
        // Columns are looked up by name, so the order of columns in the table does not matter.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        String weather = cursor.getString(cursor.getColumnIndex("weather"));
        // The row id is attached so the record can later be passed to updateWeather.
        return new WeatherRecord(time, latitude, longitude, weather).withId(id);
    }
}
