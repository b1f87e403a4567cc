/*
 * Chooses the JDBC store when password is null and the Couchbase-backed encrypted store otherwise,
 * wrapping either one in SQLiteLoggerWrapper.
 */
package com.naver.kaleido;

class SQLiteLoggerJavaFactory {

    static SQLiteLogger create(String dbName, String password) {
        return (password != null) ? new SQLiteLoggerWrapper(new SQLiteLoggerJavaCouchbase(dbName, password)) :
                new SQLiteLoggerWrapper(new SQLiteLoggerJavaDefault(dbName));
    }
}
