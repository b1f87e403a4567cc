package com.naver.kaleido;

/**
 * Runs storage tasks one at a time on one logger. inTransaction commits when the task returns
 * true and rolls back when it returns false or throws.
 */
class SQLiteQueue {

    interface SQLiteTask {
        boolean execute(SQLiteLogger logger);
    }

    private final SQLiteLogger logger;

    SQLiteQueue(SQLiteLogger logger) {
        this.logger = logger;
    }

    synchronized boolean execute(SQLiteTask task) {
        return task.execute(logger);
    }

    synchronized boolean inTransaction(SQLiteTask task) {
        logger.beginTransaction();
        boolean commit;
        try {
            commit = task.execute(logger);
        } catch (RuntimeException e) {
            logger.endTransaction(false);
            throw e;
        }
        logger.endTransaction(commit);
        return commit;
    }

    synchronized void close() {
        logger.close();
    }
}
