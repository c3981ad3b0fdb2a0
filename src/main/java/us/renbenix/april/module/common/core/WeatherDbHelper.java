/*
 * Creates and upgrades a SQLite database holding one weather table of readings, each with a time,
 * a latitude/longitude pair and a text payload.
 */
package us.renbenix.april.module.common.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper extends SQLiteOpenHelper {

    public WeatherDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS weather (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " time INTEGER, latitude REAL, longitude REAL, weather TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version upgrade discards every stored row, and onCreate then rebuilds the empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS weather");
        onCreate(db);
    }
}
