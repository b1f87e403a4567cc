package com.naver.kaleido;

/**
 * Receives the result of an asynchronous call.
 */
public interface BasicHandler<T> {
    void handle(T result);
}
