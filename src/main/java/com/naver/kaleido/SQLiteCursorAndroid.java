/*
 * Adapts an SQLCipher cursor to SQLiteCursor so storage code can read rows by column name. Callers
 * step with next() and then read the current row, and each getter looks the column index up again
 * on every call.
 */
package com.naver.kaleido;

import net.sqlcipher.Cursor;

/**
 * Cursor over a query of the Android database.
 */
class SQLiteCursorAndroid implements SQLiteCursor {
    private final Cursor cursor;

    SQLiteCursorAndroid(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean next() {
        return cursor.moveToNext();
    }

    @Override
    public int getInt(String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the result has no such
        // column.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    public long getLong(String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    public short getShort(String column) {
        return cursor.getShort(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    public byte getByte(String column) {
        // The int is narrowed to its low eight bits, so a stored 300 reads back as 44.
        return (byte) cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    public byte[] getBlob(String column) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(column));
    }
}
