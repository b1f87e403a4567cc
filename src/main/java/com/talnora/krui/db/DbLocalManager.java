/*
 * Keeps string values under string keys in one SQLite table, created at version 1. Callers read
 * with queryByKey, and write with add for a new key or updateValue for an existing one. Each call
 * opens the database through the helper and shuts it again before returning.
 */
package com.talnora.krui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local key/value table (SQLite database "efun_local.db"). Each method closes the
 * database when it is done.
 */
public class DbLocalManager extends SQLiteOpenHelper {

    private static final String TABLE = "efun_local";

    public DbLocalManager(Context context) {
        super(context, "efun_local.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so two rows with the same key cannot exist.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row with this key, or null. */
    public DBLocalBean queryByKey(String key) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] { "key", "value" }, "key = ?",
                new String[] { key }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DBLocalBean bean = new DBLocalBean();
            // Indexes 0 and 1 follow the column order of the projection above.
            bean.setKey(c.getString(0));
            bean.setValue(c.getString(1));
            return bean;
        } finally {
            c.close();
            close();
        }
    }

    public void add(DBLocalBean bean) {
        ContentValues values = new ContentValues();
        values.put("key", bean.getKey());
        values.put("value", bean.getValue());
        // insert does not replace a row: a key already present makes it fail, and
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing.
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    /** Writes the bean's value to the row with its key. */
    public void updateValue(DBLocalBean bean) {
        ContentValues values = new ContentValues();
        values.put("value", bean.getValue());
        // A key with no row changes nothing, and no row is created.
        getWritableDatabase().update(TABLE, values, "key = ?", new String[] { bean.getKey() });
        close();
    }
}
