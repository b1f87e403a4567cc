/*
 * Stand-in for SQLCipher for Android's SQLiteDatabase (android-database-sqlcipher 3.5.9), the
 * members Kaleido calls. The real library is native code for devices that does not load on this
 * JVM, so this replacement hands every call on to android.database.sqlite. The password that
 * SQLiteOpenHelper.getWritableDatabase takes is not applied: the file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The native libraries load here on a device; nothing to load on this JVM. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] args) {
        return new QueryCursor(db.rawQuery(sql, args));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void close() {
        db.close();
    }

    static class QueryCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
