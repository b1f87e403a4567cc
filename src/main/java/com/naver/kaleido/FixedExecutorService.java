/*
 * Runs submitted tasks on one static pool of four threads that is built when the class loads and
 * shared by every caller. When all four threads are busy, further tasks wait in the pool's queue.
 */
package com.naver.kaleido;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The shared pool of daemon threads that runs syncs and user callbacks.
 */
class FixedExecutorService {
    private static final int THREADS = 4;
    private static final ExecutorService executor = Executors.newFixedThreadPool(THREADS, r -> {
        Thread t = new Thread(r, "kaleido-worker");
        // Daemon threads don't keep the JVM alive, so an application can exit while work is still
        // queued.
        t.setDaemon(true);
        return t;
    });

    static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    static void execute(Runnable task) {
        executor.execute(task);
    }
}
