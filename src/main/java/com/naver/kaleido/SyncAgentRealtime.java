/*
 * Realtime agent that keeps a WebSocket open for server-sent messages and runs its own loop thread
 * that sends push-pull requests when data changes. setOnline turns on keep-connect, makes
 * networkFuture resolve once connecting ends, and starts the loop. setOffline turns keep-connect
 * off and shuts the loop's executor down. After a failed sync the loop backs off with a doubling
 * delay before it tries again. receive and dispose share one mutex, so an incoming message is
 * never dispatched while dispose is clearing the handlers.
 */
package com.naver.kaleido;

import static com.naver.kaleido.OnSync.OK;
import static com.naver.kaleido.PrivSyncType.SyncType.REALTIME;
import static com.naver.kaleido.PushPullTask.PushPullType.HAS_UPDATED;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.naver.kaleido.PrivProtocol.ClientActivateReply;
import com.naver.kaleido.PrivProtocol.Request;
import com.naver.kaleido.PrivProtocol.ServerPushOnly;
import com.naver.kaleido.PushPullTask.PushPullType;

class SyncAgentRealtime extends SyncAgentManual implements WebSocketListener, Runnable {

    /**
     * Pause in milliseconds before each push, so updates that arrive close together go out in one
     * request.
     */
    private static final int ACCUMULATION_TIME = 20;

    protected WebSocket webSocket;
    ExecutorService pushPullLoopExecutor;
    /**
     * Starts as OK in initSubClass, so the first pass through the loop does not back off.
     */
    OnSync lastSyncResult;

    private final Object mutex = new Object();

    /**
     * Current back-off in milliseconds; 0 means no failure has happened since the last success.
     */
    private int retrialDelay = 0;

    private BasicHandler<OnSync> handler = null;


    SyncAgentRealtime(BasicHandler<OnSync> syncHandler) {
        super(REALTIME);
        handler = syncHandler;
    }

    SyncAgentRealtime() {
        this(null);
    }

    @Override
    void initSubClass(){
        // Runs inside init after the authentication is stored, so the connection is created with
        // it.
        webSocket = KaleidoManagerImpl.createConnection(authentication);
        webSocket.setListener(this);
        lastSyncResult = OK;
    }

    @Override
    void setAuthentication(PrivAuthentication authentication) {
        super.setAuthentication(authentication);
        webSocket.setAuthentication(authentication);
    }

    @Override
    protected void setOnline(ClientId cid) {

        super.setOnline(cid);
        webSocket.setClientId(cid);
        webSocket.setKeepConnect(true);

        // Resolves to OK or ERR_NETWORK_FAIL once the WebSocket has stopped connecting.
        networkFuture = getConnectingFuture();
        log.info(headL()+"enablePushPullLoop");
        pushPullTask.resetWait();
        // A new executor is made on each setOnline, because setOffline shuts the previous one
        // down.
        pushPullLoopExecutor = Executors.newSingleThreadExecutor();
        pushPullLoopExecutor.submit(this);
    }

    private Future<OnSync> getConnectingFuture() {
        Future<OnSync> future = Executors.newSingleThreadExecutor().submit(new Callable<OnSync>() {
            @Override
            public OnSync call() throws Exception {
                // Keeps the executor thread spinning until the connecting flag is cleared.
                while (webSocket.connecting.get()) {
                    // busy waiting
                }
                return webSocket.isConnected() ? OnSync.OK : OnSync.ERR_NETWORK_FAIL;
            }
        });
        return future;
    }

    @Override
	protected void setOffline() {
        super.setOffline();
        webSocket.setKeepConnect(false);

		log.info(headL()+"disablePushPullLoop");
        pushPullTask.suspendWaitForPushPull();

        // shutdown does not interrupt the loop; it ends when it next reads online as false.
        pushPullLoopExecutor.shutdown();
    }

    @Override
    public void run() {

        while(online){
            // HAS_UPDATED is the default, so if any of the three conditions fails, the loop sends
            // without waiting. For example, after a failure waitForBackOff sleeps, returns false,
            // and the retry goes out at once.
            PushPullType type = HAS_UPDATED;

            // The conditions are checked in order and stop at the first false one, so the back-off
            // and the update check run only when the network is available. The loop blocks only
            // when the last result was OK and nothing has changed.
            if (waitForNetworkAvailable() && waitForBackOff() && pushPullTask.hasUpdatedDatatype() == false) {
                type = pushPullTask.waitForPushPull();
            }

            log.info(headL()+"{}", type.name());

            switch (type) {
                case HAS_UPDATED:
                    accumulation();
                    sendPushPull();
                    break;

                // Any other wake-up reason just starts the next pass of the loop.
                default:
            }
        }
        log.info(headL()+"Escape loop");
    }

    @Override
    void activatePush() {
    }

    @Override
    void inactivatePush() {
    }

    @Override
    protected void dispose() {

        // Holding the mutex makes dispose wait for any receive that is dispatching, and receive
        // then finds reqHandlers null.
        synchronized (mutex) {
            super.dispose();
            webSocket.setKeepConnect(false);
        }
    }

    private void accumulation() {
        try {
            Thread.sleep(ACCUMULATION_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void sendPushPull() {

        try {
            // get blocks the loop thread, so the loop never has more than one push-pull running.
            // Each caught exception counts as a network failure, which makes the next pass back
            // off.
            lastSyncResult = sync(handler, Config.Kaleido.getTimeout()).get();
            log.info(headL()+"realtimeSync result: {}", lastSyncResult.name());

        } catch (InterruptedException | ExecutionException | NullPointerException e) {
            e.printStackTrace();
            lastSyncResult = OnSync.ERR_NETWORK_FAIL;
        }
        // A success resets the delay, so the next failure starts again from no wait.
        if (lastSyncResult == OnSync.OK) {
            retrialDelay = 0;
        }
    }

    @Override
    public void receive(byte[] bytes) {

        synchronized (mutex) {
            // After dispose, reqHandlers is null and incoming messages are dropped without being
            // decoded.
            if (reqHandlers != null) {

                final Request req = Request.decode(bytes);
                log.info(headL()+"receives {}", req);
                switch (req.getRequestNum()) {

                    case Request.CLIENT_ACTIVATE_REPLY:
                        reqHandlers.handleClientActivateReply((ClientActivateReply) req);
                        break;

                    case Request.SERVER_PUSHONLY:
                        reqHandlers.handleServerPushOnly((ServerPushOnly) req);
                        break;

                    // Other request kinds coming over the WebSocket are ignored.
                    default:
                }
            }
        }
    }

    boolean waitForNetworkAvailable() {
        // The network is always treated as available here; subclasses may block until it is.
    	return true;
    }

    boolean waitForBackOff() {
        // It sleeps for the current delay before raising it. With an initial delay of 100 and a
        // maximum of 1000, the sleeps after each failure are 0, 100, 200, 400, 800, 1000, 1000 and
        // so on.
        if (lastSyncResult != OnSync.OK) {
            try {
            	Thread.sleep(retrialDelay);
                log.info(headL()+"realtimeSync back-off {} ms", retrialDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retrialDelay = Math.min(retrialDelay == 0 ? Config.Kaleido.getInitialRetrialDelay() : 2 * retrialDelay,
                    Config.Kaleido.getMaxRetrialDelay());
            return false;
        } 
        return true;
    }
}
