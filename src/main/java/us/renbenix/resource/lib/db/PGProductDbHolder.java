/*
 * Shares one SQLite database across callers and creates every registered table in it. Each
 * getWritableDatabase call must be paired with exactly one close.
 */
package us.renbenix.resource.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one product database. Opens are counted: close() closes it when the last user is done, so
 * a caller inside another caller's transaction may close its own use.
 */
public class PGProductDbHolder {
    public static final String DB_NAME = "pg_product.db";

    private static final PGProductDbHolder INSTANCE = new PGProductDbHolder();
    /**
     * Kept in registration order, so each open creates tables in the same order; a second table
     * with the same name replaces the first.
     */
    private static final Map<String, PGTable> TABLES = new LinkedHashMap<>();

    private SQLiteDatabase database;
    private int users;

    public static PGProductDbHolder instance() {
        return INSTANCE;
    }

    public static void addTable(PGTable table) {
        synchronized (INSTANCE) {
            TABLES.put(table.getName(), table);
            // An open database gets the table at once; otherwise the next open creates it.
            if (INSTANCE.database != null) {
                INSTANCE.database.execSQL(table.getCreateSql());
            }
        }
    }

    public synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (database == null) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            for (PGTable table : TABLES.values()) {
                database.execSQL(table.getCreateSql());
            }
        }
        users++;
        return database;
    }

    public synchronized void close() {
        // Example: two opens make users 2. The first close keeps the database open, and the second
        // closes it and clears the field so the next open recreates the tables. A close while
        // users is 0 does nothing.
        if (users > 0 && --users == 0) {
            database.close();
            database = null;
        }
    }
}
