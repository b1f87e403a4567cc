package com.naver.kaleido;

/**
 * A failure of the local database.
 */
class SQLiteLoggerException extends KaleidoRuntimeException {

    public SQLiteLoggerException(String message) {
        super(message);
    }

    public SQLiteLoggerException(Throwable cause) {
        super(cause);
    }
}
