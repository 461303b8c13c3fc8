// Stand-in for LitePal (org.litepal.LitePal), an ORM over android.database.sqlite. Only what the app
// calls: initialize(Context) and where(...).order(...).find(Class). One database file "litepal.db";
// a table per model class (named after its simple name), created or given missing columns on first
// use; columns are the model's non-static non-transient fields, and a field named "id" is the row id.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    /**
     * Unlike LitePal, which takes the database name, version and model list from
     * assets/litepal.xml, this stub reads no such file and always uses litepal.db; here
     * initializing only drops the open handle and the table list.
     */
    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (db != null) db.close();
        db = null;
        tables.clear();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** The database, with the table of the given model class ready. */
    public static synchronized SQLiteDatabase db(Class<?> cls) {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        if (db == null) db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        // Tables are made, and widened for new fields, on a class's first use; LitePal alters them
        // only when the litepal.xml version is raised.
        if (tables.add(cls)) {
            String table = cls.getSimpleName();
            db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
            Set<String> have = new HashSet<>();
            Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
            while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
            c.close();
            for (Field f : columns(cls)) {
                if (!have.contains(f.getName().toLowerCase())) {
                    db.execSQL("alter table " + table + " add column " + f.getName() + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    /** The model's column fields, the id field excluded. */
    public static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != Object.class && k != LitePalSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null
                        || f.getName().equalsIgnoreCase("id")) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** The model's own id field (long or int named "id"), or null. */
    public static Field idField(Class<?> cls) {
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())
                        && (f.getType() == long.class || f.getType() == int.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * A java.util.Date field gets no column here and is never saved, though LitePal stores Date
     * fields.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "text";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "integer";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "real";
        return null;
    }

    public static void put(ContentValues values, Field f, Object v) {
        String k = f.getName();
        if (v == null) values.putNull(k);
        else if (v instanceof String) values.put(k, (String) v);
        else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
        else if (v instanceof Double || v instanceof Float) values.put(k, ((Number) v).doubleValue());
        else values.put(k, ((Number) v).longValue());
    }

    public static void read(Cursor c, int i, Object model, Field f) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) f.set(model, null);
        } else if (t == String.class) f.set(model, c.getString(i));
        else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
        else if (t == short.class || t == Short.class) f.set(model, c.getShort(i));
        else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
        else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
        else f.set(model, c.getFloat(i));
    }
}
