package com.naver.kaleido;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * A result known at once, handed out as a completed future; the handler, if any, is called on
 * the shared executor.
 */
class SimpleFutureCall<T> {
    private final T value;

    SimpleFutureCall(T value) {
        this.value = value;
    }

    Future<T> getFuture(BasicHandler<T> handler) {
        if (handler != null) {
            FixedExecutorService.execute(() -> doHandler(handler, value));
        }
        return CompletableFuture.completedFuture(value);
    }

    static <T> void doHandler(BasicHandler<T> handler, T value) {
        handler.handle(value);
    }
}
