/*
 * Abstract contract shared by the SQLite backends: init opens the store, then statements, inserts,
 * queries and transactions run against it until close.
 */
package com.naver.kaleido;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class SQLiteLogger {

    /**
     * Query results reach handle while they are still open; each backend in this package closes
     * them once handle returns, so the task must not keep the cursor.
     */
    interface QueryTask {
        void handle(SQLiteCursor cursor);
    }

    static final Logger log = LoggerFactory.getLogger(SQLiteLogger.class);

    public abstract void init();

    public abstract void execute(String sql);

    public abstract long insert(String sql, Object... args);

    public abstract void execute(String sql, Object... args);

    public abstract void query(QueryTask task, String sql, Object... args);

    public abstract void beginTransaction();

    public abstract void endTransaction(boolean commit);

    public abstract boolean inTransaction();

    public abstract void close();

}
