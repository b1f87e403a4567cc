package com.naver.kaleido;

/**
 * Thrown by Kaleido on a misuse or an internal failure.
 */
public class KaleidoRuntimeException extends RuntimeException {

    public KaleidoRuntimeException(String message) {
        super(message);
    }

    public KaleidoRuntimeException(Throwable cause) {
        super(cause);
    }
}
