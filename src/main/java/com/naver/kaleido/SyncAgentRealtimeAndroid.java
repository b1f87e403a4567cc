/*
 * Adds Android app-lifecycle and network-state handling to the realtime agent, with every handler
 * serialized on lock. Coming to the foreground while online turns keep-connect back on, syncs, and
 * stops a pending background close. Going to the background schedules one. When the network is
 * lost, keep-connect is turned off, connections are closed and the latch is replaced, so the loop
 * parks in waitForNetworkAvailable until handleNetworkAvailable counts it down.
 */
package com.naver.kaleido;

import java.util.concurrent.CountDownLatch;

class SyncAgentRealtimeAndroid extends SyncAgentRealtime
        implements ApplicationStateChangeListener, NetworkStateChangeListener {

    final protected Object lock = new Object();
    protected boolean isForeground = true;
    protected BackgroundConnectionCloseScheduler closeScheduler = new BackgroundConnectionCloseScheduler(this);
    /**
     * A CountDownLatch cannot be reset, so blocking swaps in a new latch with a count of 1 and
     * unblocking counts down the current one. volatile lets the loop thread see the swap.
     */
    private volatile CountDownLatch netStateLatch = new CountDownLatch(1);

    public SyncAgentRealtimeAndroid(BasicHandler<OnSync> syncHandler) {
        super(syncHandler);
        // Released at construction, so the loop runs until a network loss is reported.
        unblockLatch();
    }

    @Override
    public void onForeground() {
        synchronized (lock) {

            isForeground = true;
            if(!isOnline()) {
                log.info("||| Application comes up to the foreground but client is not online");
            } else {
                webSocket.setKeepConnect(true);
                // Syncs at once on return to the foreground, so changes held back while in the
                // background go out.
                sync(null);

                if(closeScheduler.isRunning())
                    closeScheduler.stop();
            }
        }
    }

    void disconnect() {
        webSocket.setKeepConnect(false);
    }

    @Override
    public void onBackground() {
        synchronized (lock) {

            isForeground = false;
            if(!isOnline()) {
                log.info("Application goes into the background but client is not online");
            } else {
                if(!closeScheduler.isRunning()) {
                    closeScheduler.schedule();
                }
            }
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState newState) {

        // just to know the caller of this method
        log.info("Called onNetworkStateChanged by {}", Thread.currentThread().getStackTrace()[3].toString());

        synchronized (lock) {

            if(!isOnline()) {
                log.info("||| Got network state change notification but session is not active");
            } else {
                // A null state is treated as no network.
                if(newState != null && newState.available()) {
                    handleNetworkAvailable();
                } else { // null is handled as unavailable
                    handleNetworkUnavailable();
                }
            }
        }
    }

    protected void handleNetworkAvailable() {

        // The loop is released in either state, so a return to the foreground finds it running.
        // Only in the foreground is keep-connect set.
        unblockLatch();
        if(isForeground){
            webSocket.setKeepConnect(true);
            sync(null);
        }
    }

    protected void handleNetworkUnavailable() {

        if(closeScheduler.isRunning()) {
            log.info("||| Stop ConnectionCloseTask");
            closeScheduler.stop();
        }
        webSocket.setKeepConnect(false);
        // The latch is blocked before connections close, so the loop's next pass waits instead of
        // retrying against a dead network.
        blockLatch();
        closeConnections();

    }

    /**
     * These two synchronize on the object itself, not on lock, so the latch swap and the
     * count-down cannot interleave.
     */
    synchronized void blockLatch() {
        netStateLatch = new CountDownLatch(1);
    }

    synchronized void unblockLatch() {
        netStateLatch.countDown();
    }

    @Override
    boolean waitForNetworkAvailable() {
        // Blocks until the network is reported as available again.
        try {
            netStateLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }
}
