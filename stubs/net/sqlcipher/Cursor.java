/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (android-database-sqlcipher 3.5.9).
 * That library is only native code for devices, which does not load on this JVM; this
 * replacement hands the work on to android.database.sqlite (see database/SQLiteDatabase).
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
