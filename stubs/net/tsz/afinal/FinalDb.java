/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal, not served): a small reflection mapper on
 * Android's SQLite. A class is a table named after it; its fields of simple types (numbers,
 * booleans, String) are its columns; an int field "id" is the autoincrement key, set on save.
 * Values are bound as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final Map<String, FinalDb> instances = new HashMap<>();
    private final Context context;
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private FinalDb(Context context, String dbName) {
        this.context = context;
        db = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * isDebug is ignored here; in afinal it turns on logging of the SQL that runs.
     */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null || finalDb.context != context.getApplicationContext() || !finalDb.db.isOpen()) {
            finalDb = new FinalDb(context.getApplicationContext(), dbName);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    /**
     * The new row id is written back into an int field named id, which afinal's save leaves alone
     * (afinal has saveBindId for that).
     */
    public void save(Object entity) {
        checkTable(entity.getClass());
        ContentValues values = values(entity);
        Field id = idField(entity.getClass());
        if (id != null && get(id, entity) instanceof Integer && (Integer) get(id, entity) == 0) {
            values.remove("id");
        }
        long rowId = db.insert(table(entity.getClass()), null, values);
        if (id != null && rowId >= 0) {
            set(id, entity, (int) rowId);
        }
    }

    /** Updates the rows matching strWhere, whose ? marks take args in order. */
    public void update(Object entity, String strWhere, String... args) {
        checkTable(entity.getClass());
        ContentValues values = values(entity);
        values.remove("id");
        db.update(table(entity.getClass()), values, strWhere, args.length == 0 ? null : args);
    }

    public void deleteAll(Class<?> clazz) {
        checkTable(clazz);
        db.delete(table(clazz), null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return findAllByWhere(clazz, null, orderBy);
    }

    /** Rows matching strWhere, whose ? marks take args in order. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy, String... args) {
        checkTable(clazz);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(clazz), null, strWhere, args.length == 0 ? null : args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : columns(clazz)) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    Object value = t == String.class ? cursor.getString(index)
                            : t == int.class || t == Integer.class ? (Object) cursor.getInt(index)
                            : t == long.class || t == Long.class ? (Object) cursor.getLong(index)
                            : t == float.class || t == Float.class ? (Object) cursor.getFloat(index)
                            : t == double.class || t == Double.class ? (Object) cursor.getDouble(index)
                            : (Object) (cursor.getInt(index) != 0);
                    set(f, entity, value);
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static String table(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }

    /**
     * Date fields do not become columns here, though afinal stores java.util.Date and
     * java.sql.Date values.
     */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                continue;
            }
            if (t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        return null;
    }

    private void checkTable(Class<?> clazz) {
        if (tables.contains(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(clazz)).append(" (");
        List<Field> fields = columns(clazz);
        if (idField(clazz) == null) {
            sql.append("_rowid INTEGER PRIMARY KEY AUTOINCREMENT, ");
        }
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            Class<?> t = f.getType();
            sql.append(i == 0 ? "" : ", ").append(f.getName()).append(
                    f.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                            : t == String.class ? " TEXT"
                            : t == float.class || t == double.class || t == Float.class || t == Double.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
        tables.add(clazz);
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = get(f, entity);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
