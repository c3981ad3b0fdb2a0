/*
 * Maps plain objects onto SQLite tables whose columns are all text, matching each column to a
 * public field of the same name. getCreateSql builds the schema, insert writes a row from an
 * object plus extra values, query rebuilds objects from rows, and delete removes rows by an
 * equality filter. whereClause and whereArgs turn a ContentValues into an AND of equalities and
 * its arguments; both iterate the same key set, so placeholders and values line up.
 */
package us.renbenix.resource.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of text columns. Rows map to and from the public fields of the same names.
 */
public class PGTable {
    private final String name;
    private final String key;
    private final String[] columns;

    public PGTable(String name, String key, String... columns) {
        this.name = name;
        this.key = key;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: ("t", "guid", "guid", "pid") gives CREATE TABLE IF NOT EXISTS t ("guid" TEXT, "pid"
     * TEXT, PRIMARY KEY(guid)). A table that already exists is left as it is, so newly added
     * columns never reach it.
     */
    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append('"').append(columns[i]).append("\" TEXT");
        }
        if (key != null) {
            sql.append(", PRIMARY KEY(").append(key).append(')');
        }
        return sql.append(')').toString();
    }

    /**
     * Columns with no public field on the row, inherited fields included, are skipped, and values
     * become strings, e.g. an int 2 becomes "2". extra is added last, so its values replace
     * same-named values taken from the row.
     */
    private ContentValues toValues(Object row, ContentValues extra) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            Field field = findField(row.getClass(), column);
            if (field != null) {
                try {
                    Object value = field.get(row);
                    values.put(column, value == null ? null : String.valueOf(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (extra != null) {
            values.putAll(extra);
        }
        return values;
    }

    public long insert(SQLiteDatabase db, Object row, ContentValues extra) {
        return insert(db, toValues(row, extra));
    }

    /**
     * INSERT OR REPLACE with the column names quoted, since some ("group") are SQL words.
     */
    public long insert(SQLiteDatabase db, ContentValues values) {
        List<String> names = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        // Both loops walk the key set of the same unchanged ContentValues, so each name lines up
        // with its placeholder and its bound value.
        for (String column : values.keySet()) {
            names.add('"' + column + '"');
            marks.add("?");
        }
        // With a primary key, a row with the same key replaces the old one; a table without a key
        // just gains another row.
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO " + name + " ("
                + TextUtils.join(", ", names) + ") VALUES (" + TextUtils.join(", ", marks) + ")");
        try {
            // SQLite bind positions start at 1.
            int index = 1;
            for (String column : values.keySet()) {
                String value = values.getAsString(column);
                if (value == null) {
                    statement.bindNull(index++);
                } else {
                    statement.bindString(index++, value);
                }
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * Selects all columns, and the type needs a public no-argument constructor. int fields are
     * parsed from the text and other fields receive the string as is. Null cells, and columns with
     * no field, leave the field at its default.
     */
    public <T> List<T> query(SQLiteDatabase db, ContentValues where, String orderBy, Class<T> type) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.query(name, null, whereClause(where), whereArgs(where), null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = findField(type, cursor.getColumnName(i));
                    String value = cursor.getString(i);
                    if (field != null && value != null) {
                        field.set(row, field.getType() == int.class ? (Object) Integer.valueOf(value) : value);
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public int delete(SQLiteDatabase db, ContentValues where) {
        return db.delete(name, whereClause(where), whereArgs(where));
    }

    /**
     * Example: {guid: "a"} gives "guid" = ?. A null or empty filter gives null, which matches
     * every row, so delete with null empties the table.
     */
    public static String whereClause(ContentValues where) {
        if (where == null || where.size() == 0) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (String column : where.keySet()) {
            parts.add('"' + column + "\" = ?");
        }
        return TextUtils.join(" AND ", parts);
    }

    public static String[] whereArgs(ContentValues where) {
        if (where == null || where.size() == 0) {
            return null;
        }
        List<String> args = new ArrayList<>();
        for (String column : where.keySet()) {
            args.add(where.getAsString(column));
        }
        return args.toArray(new String[0]);
    }

    /**
     * Public fields only, inherited ones included; null when absent.
     */
    private static Field findField(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
