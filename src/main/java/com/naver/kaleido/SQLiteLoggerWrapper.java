/*
 * Wraps another logger so that a transaction begun on one thread blocks other threads' calls until
 * it ends. Each operation runs inside waitUntilDatabaseAvailable, which holds tranLock, waits
 * while another thread owns the open transaction, and then makes the call. endTransaction clears
 * the flag and wakes the waiters. init, close and getLogger go straight to the wrapped logger
 * without taking the lock.
 */
package com.naver.kaleido;

import java.util.Arrays;

import javax.annotation.Nonnull;

class SQLiteLoggerWrapper extends SQLiteLogger {
    /**
     * Wraps one call to the inner logger so it can run under tranLock; its return value is passed
     * back by waitUntilDatabaseAvailable.
     */
    interface CompletionExecutor {
        Object execute();
    }

    private SQLiteLogger logger;

    private final Object tranLock = new Object();
    /**
     * Id of the thread that began the open transaction; it only matters while transaction is true.
     */
    private long thread;
    private boolean transaction = false;

    SQLiteLoggerWrapper(@Nonnull SQLiteLogger logger) {
        this.logger = logger;
    }

    public SQLiteLogger getLogger() {
        return logger;
    }

    @Override
    public void init() {
        logger.init();
    }

    @Override
    public void execute(String sql) {
        execute(sql, (Object[]) null);
    }

    @Override
    public long insert(String sql, Object... args) {
        // A one-element array carries the row id out of the anonymous class, since captured locals
        // must be effectively final.
        final long[] ret = new long[1];
        this.waitUntilDatabaseAvailable(new CompletionExecutor() {
            @Override
            public Object execute() {
                ret[0] = logger.insert(sql, args);
                return null;
            }
        });

        return ret[0];
    }

    @Override
    public void execute(String sql, Object... args) {
        this.waitUntilDatabaseAvailable(new CompletionExecutor() {
            @Override
            public Object execute() {
                try {
                    logger.execute(sql, args);
                    return null;
                } catch (Exception e) {
                    // Logs the SQL and its arguments with the exception, then rethrows the
                    // exception unchanged.
                    log.error("fail to execute \"{}\" with {}:{}", sql, Arrays.toString(args), e);
                    throw e;
                }
            }
        });
    }

    @Override
    public void query(final QueryTask task, String sql, Object... args) {
        this.waitUntilDatabaseAvailable(new CompletionExecutor() {
            @Override
            public Object execute() {
                logger.query(task, sql, args);
                return true;
            }
        });
    }

    @Override
    public void beginTransaction() {
        this.waitUntilDatabaseAvailable(new CompletionExecutor() {
            @Override
            public Object execute() {
                // The flag and owner are set under tranLock before the inner begin, so other
                // threads wait from here on while the owner's later calls pass straight through.
                transaction = true;
                thread = Thread.currentThread().getId();
                logger.beginTransaction();
                return null;
            }
        });
    }

    @Override
    public void endTransaction(boolean commit) {
        // Does nothing when no transaction is flagged, so a second endTransaction is ignored.
        if (this.transaction) {
            this.waitUntilDatabaseAvailable(new CompletionExecutor() {
                @Override
                public Object execute() {
                    // notifyAll requires tranLock, which waitUntilDatabaseAvailable holds; woken
                    // threads can only continue after this call releases the lock, and by then
                    // transaction is false.
                    tranLock.notifyAll();

                    transaction = false;
                    logger.endTransaction(commit);
                    return null;
                }
            });
        }
    }

    @Override
    public boolean inTransaction() {
        return this.transaction;
    }

    @Override
    public void close() {
        logger.close();
    }

    private Object waitUntilDatabaseAvailable(CompletionExecutor completion) {
        synchronized (tranLock) {
            // Uses a loop rather than a single wait, so a woken thread checks again and keeps
            // waiting while another thread's transaction is still open; the owning thread never
            // waits on itself.
            while (this.transaction && this.thread != Thread.currentThread().getId()) {
                try {
                    // Interrupts are swallowed and the thread goes on waiting.
                    tranLock.wait();
                } catch (InterruptedException e) {
                    // do nothing
                }
            }

            // The call runs while tranLock is held, so calls through the wrapper never overlap,
            // even outside a transaction.
            return completion.execute();
        }
    }
}
