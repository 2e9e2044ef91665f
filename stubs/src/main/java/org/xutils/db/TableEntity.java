// Part of the xUtils3 database stand-in (not served by any registry): maps a class with @Table/@Column
// to its SQLite table, reading and writing the fields by reflection.
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

final class TableEntity<T> {
    final String name;
    final Map<String, Field> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Constructor<T> constructor;
    private Field id;
    private boolean autoGen;
    private boolean checked;

    TableEntity(Class<T> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        name = table.name();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers()) || columns.containsKey(column.name())) {
                    continue;
                }
                f.setAccessible(true);
                columns.put(column.name(), f);
                if (column.isId()) {
                    id = f;
                    Class<?> t = f.getType();
                    autoGen = column.autoGen() && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
                }
            }
        }
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new DbException(e);
        }
    }

    String idName() throws DbException {
        if (id == null) {
            throw new DbException("table " + name + " has no id column");
        }
        return id.getAnnotation(Column.class).name();
    }

    boolean exists(SQLiteDatabase db) {
        if (!checked) {
            Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
            try {
                checked = c.moveToFirst();
            } finally {
                c.close();
            }
        }
        return checked;
    }

    void forget() {
        checked = false;
    }

    /** Creates the table when missing, with the annotated columns. */
    void create(SQLiteDatabase db) {
        if (exists(db)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(first ? "" : ", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
            if (e.getValue() == id) {
                sql.append(autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        db.execSQL(sql.append(')').toString());
        checked = true;
    }

    static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        } else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    String sqlTypeOf(String column) throws DbException {
        Field f = columns.get(column);
        if (f == null) {
            throw new DbException(column + " is not a column of " + name);
        }
        return sqlType(f.getType());
    }

    Object idValue(Object entity) throws DbException {
        Object v = get(id == null ? null : entity, id);
        if (v == null || (autoGen && ((Number) v).longValue() == 0)) {
            return null;
        }
        return v;
    }

    void setGeneratedId(Object entity, long rowId) throws DbException {
        if (autoGen && rowId != -1) {
            try {
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /** The named columns, or all but an auto-generated id when none are named. */
    ContentValues values(Object entity, String... names) throws DbException {
        ContentValues cv = new ContentValues();
        if (names != null && names.length > 0) {
            for (String n : names) {
                Field f = columns.get(n);
                if (f == null) {
                    throw new DbException(n + " is not a column of " + name);
                }
                put(cv, n, get(entity, f));
            }
        } else {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                if (e.getValue() != id || !autoGen || idValue(entity) != null) {
                    put(cv, e.getKey(), get(entity, e.getValue()));
                }
            }
        }
        return cv;
    }

    private static Object get(Object entity, Field f) throws DbException {
        if (entity == null || f == null) {
            return null;
        }
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    static void put(ContentValues cv, String key, Object v) {
        if (v == null) {
            cv.putNull(key);
        } else if (v instanceof Boolean) {
            cv.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            cv.put(key, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            cv.put(key, ((Number) v).longValue());
        } else if (v instanceof byte[]) {
            cv.put(key, (byte[]) v);
        } else {
            // Any other field type, such as java.util.Date, is written here as its toString text,
            // and read() sets no value for it. xUtils3 converts Date, char, short and the like
            // through column converters, storing a Date as milliseconds.
            cv.put(key, v.toString());
        }
    }

    T read(Cursor c) throws DbException {
        try {
            T entity = constructor.newInstance();
            for (int i = 0; i < c.getColumnCount(); i++) {
                Field f = columns.get(c.getColumnName(i));
                if (f == null || (c.isNull(i) && f.getType().isPrimitive())) {
                    continue;
                }
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    f.set(entity, null);
                } else if (t == String.class) {
                    f.set(entity, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(entity, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, c.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    String s = c.getString(i);
                    f.set(entity, "1".equals(s) || "true".equalsIgnoreCase(s));
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, c.getDouble(i));
                } else if (t == byte[].class) {
                    f.set(entity, c.getBlob(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
