/*
 * Stand-in for SQLCipher for Android's SQLiteStatement (android-database-sqlcipher 3.5.9): a
 * compiled statement of android.database.sqlite. See SQLiteDatabase in this folder.
 */
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void close() {
        statement.close();
    }
}
