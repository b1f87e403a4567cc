/*
 * Stand-in for Couchbase Lite's SQLiteConnection (couchbase-lite-java-core 1.3.1): one open
 * connection, handed to SQLiteConnectionListener.onOpen. See SQLiteDatabase in this folder.
 */
package com.couchbase.lite.internal.database.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLiteConnection {
    private final Connection connection;

    SQLiteConnection(Connection connection) {
        this.connection = connection;
    }

    public void execute(String sql, Object[] bindArgs, Object cancellationSignal) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            SQLiteDatabase.bind(ps, bindArgs);
            ps.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
