package com.naver.kaleido;

/**
 * A result code of a Kaleido call.
 */
public interface ResultCode {
    boolean isOk();

    boolean isError();
}
