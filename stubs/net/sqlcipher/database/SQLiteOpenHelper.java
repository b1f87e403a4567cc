/*
 * Stand-in for SQLCipher for Android's SQLiteOpenHelper (android-database-sqlcipher 3.5.9): opens
 * the database through android.database.sqlite.SQLiteOpenHelper. See SQLiteDatabase in this folder.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, Object cursorFactory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * The password is ignored here, unlike SQLCipher, which keys the file with it; after close,
     * this stub still returns the same closed wrapper instead of reopening the database.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database == null) {
            database = new SQLiteDatabase(helper.getWritableDatabase());
        }
        return database;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
