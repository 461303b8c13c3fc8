// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): save() inserts a new
// row or updates the saved one and fills the model's own "id" field; delete() removes the row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private transient long baseObjId;

    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.db(getClass());
            ContentValues values = new ContentValues();
            for (Field f : LitePal.columns(getClass())) LitePal.put(values, f, f.get(this));
            String table = getClass().getSimpleName();
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) return true;
            long id = db.insertOrThrow(table, null, values);
            assignId(id);
            return true;
        } catch (SQLException | IllegalAccessException e) {
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = LitePal.db(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    /** Called after insert and on load: remembers the row id and writes it into the model's id field. */
    public void assignId(long id) {
        baseObjId = id;
        Field f = LitePal.idField(getClass());
        try {
            if (f != null) {
                if (f.getType() == int.class) f.setInt(this, (int) id);
                else f.setLong(this, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
