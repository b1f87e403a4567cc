/*
 * Stand-in for Couchbase Lite's DatabasePlatformSupport (couchbase-lite-java-core 1.3.1): the
 * members Kaleido's encrypted Java logger calls. See SQLiteDatabase in this folder.
 */
package com.couchbase.lite.internal.database;

public interface DatabasePlatformSupport {
    boolean isMainThread();
}
