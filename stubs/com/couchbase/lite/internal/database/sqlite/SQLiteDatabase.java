/*
 * Stand-in for Couchbase Lite's SQLiteDatabase (couchbase-lite-java-core 1.3.1), the members that
 * Kaleido's SQLiteLoggerJavaCouchbase calls. The real class needs Couchbase's native SQLCipher
 * library, which no package registry serves for this machine, so this replacement hands the work
 * on to the xerial sqlite-jdbc driver: one connection, statements, inserts, queries read into a
 * Cursor, and transactions. The listener's onOpen still runs on the connection (the logger sends
 * "PRAGMA key" there), but sqlite-jdbc has no cipher, so the file it writes is not encrypted.
 */
package com.couchbase.lite.internal.database.sqlite;

import com.couchbase.lite.internal.database.ContentValues;
import com.couchbase.lite.internal.database.DatabasePlatformSupport;
import com.couchbase.lite.internal.database.cursor.Cursor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses a single sqlite-jdbc connection with no pool and wraps each driver error in a
 * RuntimeException, where Android's SQLiteDatabase throws SQLException subclasses.
 */
public class SQLiteDatabase {
    private static DatabasePlatformSupport platformSupport;

    private final String path;
    private final Connection connection;
    private final SQLiteConnectionListener listener;
    private boolean successful;

    private SQLiteDatabase(String path, Connection connection, SQLiteConnectionListener listener) {
        this.path = path;
        this.connection = connection;
        this.listener = listener;
    }

    public static void setDatabasePlatformSupport(DatabasePlatformSupport support) {
        platformSupport = support;
    }

    /**
     * The cursor factory, flags, pool size and error handler are ignored, and a missing file is
     * created, unlike Android's openDatabase, which honors flags such as OPEN_READONLY.
     */
    public static SQLiteDatabase openDatabase(String path, Object cursorFactory, int flags, int connectionPoolSize,
                                              Object errorHandler, SQLiteConnectionListener listener) {
        try {
            Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path);
            SQLiteDatabase db = new SQLiteDatabase(path, connection, listener);
            if (listener != null) {
                listener.onOpen(new SQLiteConnection(connection));
            }
            return db;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    static void bind(PreparedStatement ps, Object[] args) throws SQLException {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    ps.setNull(i + 1, Types.NULL);
                } else {
                    ps.setObject(i + 1, args[i]);
                }
            }
        }
    }

    public boolean isInMemoryDatabase() {
        return ":memory:".equals(path);
    }

    public boolean enableWriteAheadLogging() {
        execSQL("PRAGMA journal_mode=WAL");
        return true;
    }

    public void execSQL(String sql) {
        execSQL(sql, null);
    }

    public void execSQL(String sql, Object[] args) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, args);
            ps.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * nullColumnHack is ignored, and a failed insert throws instead of returning -1 as Android's
     * insert does.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        Map<String, Object> set = values.valueSet();
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String key : set.keySet()) {
            cols.append(cols.length() == 0 ? "" : ", ").append(key);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        execSQL("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", set.values().toArray());
        try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    columns.add(meta.getColumnLabel(i));
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new Cursor(columns, rows);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Transactions don't nest: an inner end commits or rolls back the outer work, while Android
     * acts only at the outermost end.
     */
    public void beginTransaction() {
        try {
            connection.setAutoCommit(false);
            successful = false;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTransactionSuccessful() {
        successful = true;
    }

    public void endTransaction() {
        try {
            if (successful) {
                connection.commit();
            } else {
                connection.rollback();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
