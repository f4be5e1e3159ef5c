/*
 * Builds SQL text by string concatenation and maps Cursor rows to objects by reflection.
 * getInsertSql and stringConvertIn quote values by doubling single quotes. resultMap makes the
 * property-to-column map that packing2 then uses to fill a new instance field by field. The small
 * converters store booleans as 0/1 integers.
 */
package com.britelin.minicooker.util;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/*
数据库工具类
 */
public class DBUtil {

    /**
     * Literal INSERT: names backquoted, values quoted with ' doubled, null written as NULL.
     * Example: ("t_a", {"key","value"}, {"a'b", null}) gives
     * insert into `t_a` (`key`,`value`) values ('a''b',NULL)
     */
    public static String getInsertSql(String table, String[] fields, String[] values) {
        StringBuilder sql = new StringBuilder("insert into `").append(table).append("` (");
        for (int i = 0; i < fields.length; i++) {
            // fields and values must be the same length; nothing here checks it.
            sql.append(i > 0 ? "," : "").append('`').append(fields[i]).append('`');
        }
        sql.append(") values (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i > 0 ? "," : "");
            if (values[i] == null) {
                sql.append("NULL");
            } else {
                sql.append('\'').append(values[i].replace("'", "''")).append('\'');
            }
        }
        return sql.append(")").toString();
    }

    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean intToBool(Integer i) {
        // null reads as false like 0; any other value, e.g. 2 or -1, is true.
        return i != null && i != 0;
    }

    public static String getIndexString(String indexName, String table, String column) {
        // Names are joined unquoted: ("idx_a", "t_a", "name") gives CREATE INDEX idx_a ON t_a
        // (name).
        return "CREATE INDEX " + indexName + " ON " + table + " (" + column + ")";
    }

    /**
     * Pairs properties[i] with columns[i]: property name → column name.
     */
    public static Map<String, String> resultMap(String[] properties, String[] columns) {
        Map<String, String> map = new HashMap<>();
        // properties drives the loop, so columns needs at least as many entries or an
        // ArrayIndexOutOfBoundsException follows; a repeated property keeps its last column.
        for (int i = 0; i < properties.length; i++) {
            map.put(properties[i], columns[i]);
        }
        return map;
    }

    /**
     * New clazz whose fields named in map get the current row's column values, converted to the
     * field type (Integer/int, Long/long, Boolean/boolean from 0/1, Double/double, String).
     */
    public static Object packing2(Class<?> clazz, Cursor cursor, Map map) {
        try {
            // clazz needs an accessible no-argument constructor, which every pojo here has.
            Object o = clazz.getDeclaredConstructor().newInstance();
            for (Object key : map.keySet()) {
                int index = cursor.getColumnIndex(map.get(key).toString());
                // Columns absent from the cursor or holding NULL are skipped, so the field keeps
                // its default (null for boxed types).
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                // Only fields declared on clazz itself are found; a name not declared there throws
                // NoSuchFieldException, wrapped below.
                Field field = clazz.getDeclaredField(key.toString());
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == Integer.class || type == int.class) {
                    field.set(o, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(o, cursor.getLong(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    // Read as an integer: 0 gives false and any other value true, matching
                    // booleanToInt.
                    field.set(o, cursor.getInt(index) != 0);
                } else if (type == Double.class || type == double.class) {
                    field.set(o, cursor.getDouble(index));
                } else {
                    // Every other type gets the column as a String, which field.set rejects with
                    // IllegalArgumentException unless the field is a String or Object.
                    field.set(o, cursor.getString(index));
                }
            }
            return o;
        } catch (Exception e) {
            // Every reflection or cursor error becomes an unchecked RuntimeException carrying the
            // original as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * "a,b" with "," gives "('a','b')", for use after "in ".
     */
    public static String stringConvertIn(String text, String regex) {
        StringBuilder sb = new StringBuilder("(");
        // regex is a regular expression, so "." or "|" must be escaped; items are trimmed, so "a,
        // b" also gives ('a','b'), and an empty text gives ('').
        String[] items = text.split(regex);
        for (int i = 0; i < items.length; i++) {
            sb.append(i > 0 ? "," : "").append('\'').append(items[i].trim().replace("'", "''")).append('\'');
        }
        return sb.append(")").toString();
    }
}
