/*
 * Backs the logger contract with a plain JDBC SQLite connection; the factory picks it when no
 * password is given. init loads the org.sqlite.JDBC driver and opens the one connection that every
 * later call shares, so init must run first. Each statement is prepared with its arguments bound
 * by position and closed right after it runs; inserts then read last_insert_rowid() on the same
 * connection to return the new row id. Transactions take the connection out of auto-commit and end
 * with commit or rollback, restoring auto-commit afterwards.
 */
package com.naver.kaleido;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

class SQLiteLoggerJavaDefault extends SQLiteLogger {
    private Connection connection;
    private String dbName;

    /**
     * Uses ":memory:" for in-memory storage; otherwise uses the relative file name "<name>.db".
     */
    SQLiteLoggerJavaDefault(String dbName) {
        if (Config.Kaleido.getInMemoryStorage()) {
            this.dbName = ":memory:";
        } else {
            this.dbName = dbName + ".db";
        }
    }

    public void init() {
        try {
            // Loading the class registers the driver with DriverManager before getConnection looks
            // up a handler for the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");

            Properties p = new Properties();
            // journal_mode=WAL is passed to the driver with the connection properties.
            p.put("journal_mode", "WAL");
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbName, p);
        } catch (Exception e) {
            throw new SQLiteLoggerException(e.getClass().getName() + ": " + e.getMessage());
        }
        log.debug("Opened database {} successfully", dbName);
    }

    public void execute(String sql) {
        execute(sql, (Object[]) null);
    }

    public long insert(String sql, Object... args) {
        try {
            PreparedStatement ps = createPreparedStatement(sql, args);
            try {
                ps.execute();
            } finally {
                ps.close();
            }
            Statement st = connection.createStatement();
            try {
                // last_insert_rowid() is tracked per connection, so it reports the row just
                // inserted through this shared connection; it is read with getInt and widened to
                // long.
                return st.executeQuery("select last_insert_rowid()").getInt(1);
            } finally {
                st.close();
            }
        } catch (Exception e) {
            // Rethrown as SQLiteLoggerException built from the caught exception.
            throw new SQLiteLoggerException(e);
        }
    }

    public void execute(String sql, Object... args) {
        try {
            // Each ? becomes a {} placeholder that SLF4J fills from args, so "where id = ?" with 5
            // logs "where id = 5".
            log.info("SQL: " + sql.replaceAll("\\?", "{}"), args);

            PreparedStatement ps = createPreparedStatement(sql, args);
            try {
                ps.execute();
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            throw new SQLiteLoggerException(e);
        }
    }

    private PreparedStatement createPreparedStatement(String sql, Object... args) {
        try {
            PreparedStatement ps;
            ps = connection.prepareStatement(sql);
            // A null array binds nothing; JDBC parameters are 1-based, hence i + 1, and null
            // values are bound with setNull as Types.NULL.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] == null) {
                        ps.setNull(i + 1, Types.NULL);
                    } else {
                        ps.setObject(i + 1, args[i]);
                    }
                }
            }
            // The caller owns the returned statement and must close it.
            return ps;
        } catch (Exception e) {
            throw new SQLiteLoggerException(e);
        }
    }

    public void query(QueryTask task, String sql, Object... args) {
        PreparedStatement ps = createPreparedStatement(sql, args);
        ResultSet rs = null;
        try {
            log.info("||| SQL: " + sql.replaceAll("\\?", "{}"), args);

            rs = ps.executeQuery();

            // The task reads rows while the result set is open; it is closed right after, and the
            // finally block closes both objects again, ignoring errors from those closes.
            task.handle(rs == null ? null : new SQLiteCursorJava(rs));
            rs.close();
            ps.closeOnCompletion();
        } catch (Exception e) {
            throw new SQLiteLoggerException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean inTransaction() {
        return false;
    }

    public void beginTransaction() {
        try {
            // Turning auto-commit off starts the transaction: later statements stay uncommitted
            // until endTransaction commits or rolls back.
            connection.setAutoCommit(false);
        } catch (Exception e) {
            throw new SQLiteLoggerException("Failed to set commit mode to manual. " + e);
        }
    }

    public void endTransaction(boolean commit) {
        try {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (Exception e) {
            throw new SQLiteLoggerException(e);
        } finally {
            try {
                // Auto-commit is restored even when commit or rollback throws; a failure here
                // replaces any exception from the try block.
                connection.setAutoCommit(true);
            } catch (Exception e) {
                throw new SQLiteLoggerException("Failed to set commit mode to auto. " + e);
            }
        }
    }

    /**
     * Exposes the shared connection, which is null before init.
     */
    Connection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (Exception e) {
            // The caught exception is not included in the thrown one.
            throw new SQLiteLoggerException("Failed to close Database");
        }
    }
}
