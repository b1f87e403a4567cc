/*
 * Adapts a Couchbase Lite internal cursor to SQLiteCursor so the same storage code can read the
 * Java database by column name. next() moves to the next row, and each getter reads the current
 * row after looking up the column index.
 */
package com.naver.kaleido;

import com.couchbase.lite.internal.database.cursor.Cursor;

/**
 * Cursor over a query of the encrypted Java database.
 */
class SQLiteCursorCouchbase implements SQLiteCursor {
    private final Cursor cursor;

    SQLiteCursorCouchbase(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean next() {
        return cursor.moveToNext();
    }

    @Override
    public int getInt(String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    @Override
    public long getLong(String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    @Override
    public short getShort(String column) {
        return cursor.getShort(cursor.getColumnIndex(column));
    }

    @Override
    public byte getByte(String column) {
        // Narrowed from the int value, so only its low eight bits are kept.
        return (byte) cursor.getInt(cursor.getColumnIndex(column));
    }

    @Override
    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    @Override
    public byte[] getBlob(String column) {
        return cursor.getBlob(cursor.getColumnIndex(column));
    }
}
