/*
 * Stand-in for Couchbase Lite's SQLiteConnectionListener (couchbase-lite-java-core 1.3.1). See
 * SQLiteDatabase in this folder.
 */
package com.couchbase.lite.internal.database.sqlite;

public interface SQLiteConnectionListener {
    void onOpen(SQLiteConnection connection);

    void onClose(SQLiteConnection connection);
}
