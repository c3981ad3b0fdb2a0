/*
 * Keeps one row per uploaded artwork in a local SQLite table: save inserts a row and load reads
 * every row back ordered by the auto-increment id, that is, in insertion order. The helper is a
 * lazily made singleton tied to AppEnvironment's current context and is replaced when that context
 * object changes. load and save are synchronized on the instance so they don't overlap on the same
 * helper. Rows are never updated or deleted here, and saving the same object id twice makes two
 * rows.
 */
package us.renbenix.april.module.puzzletogether.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;

/**
 * The artworks this install has uploaded, kept in a local SQLite table in upload order.
 */
public class PuzzleTogetherDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "puzzle_together.db";
    private static final String TABLE = "puzzle_together";
    private static PuzzleTogetherDBHelper instance;

    private final Context context;

    public static synchronized PuzzleTogetherDBHelper getInstance() {
        Context context = AppEnvironment.getInstance().getContext();
        // The contexts are compared by identity, so a different context object gets a new helper
        // even for the same database file.
        if (instance == null || instance.context != context) {
            instance = new PuzzleTogetherDBHelper(context);
        }
        return instance;
    }

    private PuzzleTogetherDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " objectId TEXT, puzzlePhotoUrl TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every saved row; with version 1 passed to the constructor it runs only
        // once that number is raised.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized List<PuzzleTogetherActivityBean> load() {
        List<PuzzleTogetherActivityBean> beans = new ArrayList<PuzzleTogetherActivityBean>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"objectId", "puzzlePhotoUrl", "path"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                PuzzleTogetherActivityBean bean = new PuzzleTogetherActivityBean();
                bean.setObjectId(cursor.getString(0));
                bean.setPuzzlePhotoUrl(cursor.getString(1));
                bean.setPath(cursor.getString(2));
                beans.add(bean);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return beans;
    }

    public synchronized void save(PuzzleTogetherActivityBean bean) {
        ContentValues values = new ContentValues();
        values.put("objectId", bean.getObjectId());
        values.put("puzzlePhotoUrl", bean.getPuzzlePhotoUrl());
        values.put("path", bean.getPath());
        getWritableDatabase().insert(TABLE, null, values);
    }
}
