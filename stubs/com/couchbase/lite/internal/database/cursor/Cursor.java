/*
 * Stand-in for Couchbase Lite's Cursor (couchbase-lite-java-core 1.3.1): the rows of one query,
 * read into memory by SQLiteDatabase.rawQuery in this replacement.
 */
package com.couchbase.lite.internal.database.cursor;

import java.util.List;

public class Cursor {
    private final List<String> columns;
    private final List<Object[]> rows;
    private int position = -1;

    public Cursor(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public boolean moveToNext() {
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private Object value(int column) {
        return rows.get(position)[column];
    }

    public long getLong(int column) {
        Object v = value(column);
        return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(int column) {
        return (int) getLong(column);
    }

    public short getShort(int column) {
        return (short) getLong(column);
    }

    public String getString(int column) {
        Object v = value(column);
        return v == null ? null : v instanceof byte[] ? new String((byte[]) v) : v.toString();
    }

    public byte[] getBlob(int column) {
        Object v = value(column);
        return v == null || v instanceof byte[] ? (byte[]) v : v.toString().getBytes();
    }

    /**
     * close does nothing here because the rows are already held in memory, whereas a real cursor
     * frees its query resources.
     */
    public void close() {
    }
}
