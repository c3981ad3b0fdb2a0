/*
 * Stand-in for xUtils 3's WhereBuilder: builds a parameterised WHERE clause. "=" with null gives
 * IS NULL; "in" takes an array or a collection.
 */
package org.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        if (join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('"').append(column).append('"');
        // A null with "!=" or "<>" binds as the text null, while xUtils turns that into IS NOT
        // NULL.
        if (value == null && "=".equals(op)) {
            sql.append(" IS NULL");
        } else if ("in".equalsIgnoreCase(op)) {
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            }
            sql.append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(values.get(i)));
            }
            sql.append(')');
        } else {
            sql.append(' ').append(op).append(" ?");
            // A boolean binds as the text true or false, not 1 or 0 as in xUtils.
            args.add(String.valueOf(value));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
