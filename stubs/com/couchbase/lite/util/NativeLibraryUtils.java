/*
 * Stand-in for Couchbase Lite's NativeLibraryUtils (couchbase-lite-java-core 1.3.1). Kaleido uses
 * the class only as the anchor of a resource lookup for a Windows native library that this
 * replacement does not need; see SQLiteDatabase in this folder.
 */
package com.couchbase.lite.util;

public class NativeLibraryUtils {
}
