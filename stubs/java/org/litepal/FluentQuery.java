// Stand-in for LitePal's FluentQuery (org.litepal.FluentQuery): where(...).order(...).find(Class).
// The where clause and its '?' values go to SQLite as given.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;
    private String order;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String sql = "select * from " + modelClass.getSimpleName();
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            sql += " where " + conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        if (order != null) sql += " order by " + order;
        List<T> list = new ArrayList<>();
        List<Field> fields = LitePal.columns(modelClass);
        Cursor c = LitePal.db(modelClass).rawQuery(sql, args);
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) LitePal.read(c, i, model, f);
                }
                ((LitePalSupport) model).assignId(c.getLong(c.getColumnIndexOrThrow("id")));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
