/*
 * Adapts a JDBC ResultSet to SQLiteCursor and turns each checked SQLException into an unchecked
 * SQLiteLoggerException, so callers need no try blocks.
 */
package com.naver.kaleido;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cursor over a JDBC result set.
 */
class SQLiteCursorJava implements SQLiteCursor {
    private final ResultSet rs;

    SQLiteCursorJava(ResultSet rs) {
        this.rs = rs;
    }

    /**
     * Works like a Supplier that may throw SQLException, so that ResultSet calls fit in a lambda.
     */
    private interface Read<T> {
        T run() throws SQLException;
    }

    /**
     * Runs one ResultSet call and, if it fails, rethrows the SQLException wrapped as the cause.
     */
    private static <T> T read(Read<T> r) {
        try {
            return r.run();
        } catch (SQLException e) {
            throw new SQLiteLoggerException(e);
        }
    }

    @Override
    public boolean next() {
        // Moving the ResultSet also moves the row that every getter below reads.
        return read(rs::next);
    }

    @Override
    public int getInt(String column) {
        return read(() -> rs.getInt(column));
    }

    @Override
    public long getLong(String column) {
        return read(() -> rs.getLong(column));
    }

    @Override
    public short getShort(String column) {
        return read(() -> rs.getShort(column));
    }

    @Override
    public byte getByte(String column) {
        return read(() -> rs.getByte(column));
    }

    @Override
    public String getString(String column) {
        return read(() -> rs.getString(column));
    }

    @Override
    public byte[] getBlob(String column) {
        return read(() -> rs.getBytes(column));
    }
}
