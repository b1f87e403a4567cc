package com.naver.kaleido;

/**
 * The rows of a query, read column by column name.
 */
interface SQLiteCursor {
    boolean next();

    int getInt(String column);

    long getLong(String column);

    short getShort(String column);

    byte getByte(String column);

    String getString(String column);

    byte[] getBlob(String column);
}
