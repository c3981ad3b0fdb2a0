/*
 * Stand-in for xUtils 3's DbManager: reads entities annotated with @Table/@Column from an
 * Android SQLite database.
 */
package org.xutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class DbManager {
    private final SQLiteDatabase database;

    DbManager(SQLiteDatabase database) {
        this.database = database;
    }

    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(this, entityType);
    }

    /**
     * Null when the entity's table does not exist, as in xUtils.
     */
    <T> List<T> query(Class<T> type, WhereBuilder where, String orderBy) throws DbException {
        String table = type.getAnnotation(Table.class).name();
        try (Cursor exists = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            if (!exists.moveToFirst()) {
                return null;
            }
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
        String[] args = null;
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
        }
        if (orderBy != null) {
            sql.append(" ORDER BY \"").append(orderBy).append('"');
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql.toString(), args)) {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field field : type.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    // Only fields declared on the entity class itself are filled; inherited
                    // @Column fields stay unset, whereas xUtils also maps superclass columns.
                    int index = column == null ? -1 : cursor.getColumnIndex(column.name());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.setAccessible(true);
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        // Every other field type gets the column's text, so a Date, byte[] or short field fails
        // with DbException, whereas xUtils converts such types.
        return cursor.getString(index);
    }

    public static class DaoConfig {
        private String dbName = "xUtils.db";

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public String getDbName() {
            return dbName;
        }
    }

    public static class Selector<T> {
        private final DbManager db;
        private final Class<T> type;
        private WhereBuilder where;
        private String orderBy;

        Selector(DbManager db, Class<T> type) {
            this.db = db;
            this.type = type;
        }

        public Selector<T> where(WhereBuilder where) {
            this.where = where;
            return this;
        }

        public Selector<T> orderBy(String column) {
            this.orderBy = column;
            return this;
        }

        public List<T> findAll() throws DbException {
            return db.query(type, where, orderBy);
        }
    }
}
