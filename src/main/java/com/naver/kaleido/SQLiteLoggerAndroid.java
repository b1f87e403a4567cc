/*
 * Backs the logger contract with an encrypted Android SQLCipher database that is handed in already
 * open, so init has nothing to do. Inserts are rebuilt as ContentValues by parsing the SQL text,
 * queries bind every argument as a string, and transactions map straight onto the database's
 * begin, mark-successful and end calls.
 */
package com.naver.kaleido;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

class SQLiteLoggerAndroid extends SQLiteLogger {
    private SQLiteDatabase db;

    public SQLiteLoggerAndroid(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void init() {
    }

    @Override
    public void execute(String sql) {
        db.execSQL(sql);
    }

    @Override
    public long insert(String sql, Object... args) {
        try {
            // The table is the third space-separated word, so the SQL must read like "insert into
            // log (id, msg) values (?, ?)" with single spaces; that example gives table "log".
            String table = sql.split(" ")[2];
            ContentValues cv = new ContentValues();
            // Column names are the text between the first "(" and the first ")", split on commas
            // and trimmed below, so "(id, msg)" gives keys id and msg, matched to args by
            // position.
            String[] keys = sql.substring(sql.indexOf("(") + 1, sql.indexOf(")")).split(",");
            for (int i = 0; i < keys.length; i++) {

                String key = keys[i].trim();
                Object arg = args[i];
                // Fewer args than columns throws, and the error is reported as SQLiteLoggerException.
                Class<? extends Object> clazz = arg == null ? null : arg.getClass();

                // A null argument is stored as NULL. Values of any type not listed below are left
                // out of the row.
                if (arg == null) {
                    cv.putNull(key);
                } else if (clazz == String.class) {
                    cv.put(key, (String) arg);
                } else if (clazz == Byte.class) {
                    cv.put(key, (Byte) arg);
                } else if (clazz == Short.class) {
                    cv.put(key, (Short) arg);
                } else if (clazz == Integer.class) {
                    cv.put(key, (Integer) arg);
                } else if (clazz == Long.class) {
                    cv.put(key, (Long) arg);
                } else if (clazz == Float.class) {
                    cv.put(key, (Float) arg);
                } else if (clazz == Double.class) {
                    cv.put(key, (Double) arg);
                } else if (clazz == Boolean.class) {
                    cv.put(key, (Boolean) arg);
                } else if (clazz == byte[].class) {
                    cv.put(key, (byte[]) arg);
                }
            }
            return db.insert(table, null, cv);

        } catch (Exception e) {
            // Malformed text, such as a missing ")" that makes substring throw, is reported the
            // same way; only the original class name and message are kept, not the stack trace.
            throw new SQLiteLoggerException(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    @Override
    public void execute(String sql, Object... args) {
        // Compiling first makes malformed SQL fail before execSQL runs; the compiled statement is
        // closed in finally either way, while execSQL binds args itself.
        SQLiteStatement sqliteStatement = db.compileStatement(sql);
        try {
            db.execSQL(sql, args);
        } finally {
            sqliteStatement.close();
        }
    }

    @Override
    public void query(QueryTask task, String sql, Object... args) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, convertArgs(args));
            // A null cursor is passed on as null; otherwise it is wrapped so the task sees the
            // package's cursor type.
            task.handle(cursor == null ? null : new SQLiteCursorAndroid(cursor));
            // success

        } catch (Exception e) {
            // An IllegalStateException gets an extra log line naming the SQL; every failure is
            // then rethrown as KaleidoRuntimeException, not the SQLiteLoggerException that insert
            // uses.
            if (e instanceof IllegalStateException) {
                log.error("Fail to execute the sql, the existing table might be incompatible: {}",
                        sql);
            }
            throw new KaleidoRuntimeException(e.getClass().getName() + ": " + e.getMessage());
        } finally {
            // The cursor is closed whether the task succeeded or threw, so the task must copy out
            // what it needs before returning.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String[] convertArgs(Object[] args) {
        String[] targetArgs;
        // A null array stays null, meaning the query has no bound arguments.
        if (args == null) {
            targetArgs = null;
        } else {
            targetArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // Each argument becomes its String.valueOf text, so 7 becomes "7" and a null
                // element becomes the string "null" rather than SQL NULL.
                targetArgs[i] = String.valueOf(args[i]);
            }
        }
        return targetArgs;
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public void endTransaction(boolean commit) {
        // Without setTransactionSuccessful, endTransaction rolls the work back; with it, the work
        // is committed.
        if (commit) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return db.inTransaction();
    }

    @Override
    public void close() {
        db.close();
    }

}
