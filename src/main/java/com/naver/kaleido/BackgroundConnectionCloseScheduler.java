/*
 * Delays disconnecting a realtime sync agent and lets stop cancel that pending disconnect. The
 * future field links schedule, stop and isRunning: schedule sets it, and it is cleared when the
 * task disconnects or when stop cancels it.
 */
package com.naver.kaleido;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduler to close connection
 * 
 */
class BackgroundConnectionCloseScheduler {
    
    /**
     * In milliseconds, so the disconnect runs 10 seconds after schedule.
     */
    private static final int CLOSE_DELAY = 10000;
    static final Logger log = LoggerFactory.getLogger(BackgroundConnectionCloseScheduler.class);
    /**
     * One single-thread executor runs the close tasks of all instances in turn.
     */
    private static ScheduledExecutorService closingConnectionScheduler;
    private Future future;
    private SyncAgentRealtimeAndroid syncAgent;
    
    static {
        // One single-thread executor serves every instance.
        closingConnectionScheduler = Executors.newSingleThreadScheduledExecutor();
    }
    
    public BackgroundConnectionCloseScheduler(SyncAgentRealtimeAndroid syncAgent) {
        this.syncAgent = syncAgent;
    }
    
    public boolean isRunning() {
        return future != null;
    }
    
    public void schedule() {
        future = closingConnectionScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // interrupted also clears the flag; this branch covers a cancel(true) that reaches
                // the task after it has started.
                if (Thread.interrupted()) {
                    // Interrupted by stop()
                    log.info("Connection close scheduler was once reserved but canceled");
                } else {
                    log.info("Connection closed. because application goes into the background");
                    syncAgent.disconnect();
                    future = null;
                }
            }
        }, CLOSE_DELAY, TimeUnit.MILLISECONDS);
    }
    
    public void stop() {
        if (future != null) {
            // Cancelling with true interrupts the task if it is already running, which the check
            // in run picks up.
            future.cancel(true);
            future = null;
        }
    }
}
