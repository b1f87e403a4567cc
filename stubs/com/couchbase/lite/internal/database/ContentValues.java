/*
 * Stand-in for Couchbase Lite's ContentValues (couchbase-lite-java-core 1.3.1): the column values
 * of one insert, in the order they are put. See SQLiteDatabase in this folder.
 */
package com.couchbase.lite.internal.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentValues {
    /**
     * A LinkedHashMap keeps put order, whereas Couchbase Lite's ContentValues, like Android's,
     * holds its values in an unordered map.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Byte value) {
        values.put(key, value);
    }

    public void put(String key, Short value) {
        values.put(key, value);
    }

    public void put(String key, Integer value) {
        values.put(key, value);
    }

    public void put(String key, Long value) {
        values.put(key, value);
    }

    public void put(String key, Float value) {
        values.put(key, value);
    }

    public void put(String key, Double value) {
        values.put(key, value);
    }

    public void put(String key, Boolean value) {
        values.put(key, value);
    }

    public void put(String key, byte[] value) {
        values.put(key, value);
    }

    public void putNull(String key) {
        values.put(key, null);
    }

    public Map<String, Object> valueSet() {
        return values;
    }
}
