/*
 * Abstract base for one sync type that pushes local changes and pulls server ones by posting
 * push-pull requests over HTTP. init stores the authentication, creates the in-sync counter and
 * then runs the subclass setup, so it must come before sync or dispose. setOnline and setOffline
 * switch the online flag and call the subclass push hooks. sync returns a ready ERR_NETWORK_FAIL
 * future while offline; otherwise it builds a request from pushPullTask and runs a SyncCall on
 * FixedExecutorService. The SyncCall sends through sender and, on OK, passes the reply to
 * pushPullTask and reqHandlers. The shared currentSync counter keeps dispose from clearing those
 * two while a call is running.
 */
package com.naver.kaleido;

import static com.naver.kaleido.OnSync.ERR_NETWORK_FAIL;
import static com.naver.kaleido.OnSync.OK;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.naver.kaleido.PrivProtocol.ClientPushPull;
import com.naver.kaleido.PrivProtocol.ClientPushPullReply;
import com.naver.kaleido.PrivProtocol.Request;
import com.naver.kaleido.PrivSyncType.SyncType;

public abstract class SyncAgent {

    /**
     * The anonymous object's enclosing class is SyncAgent, so every subclass writes to this one
     * shared logger.
     */
    static final Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    /**
     * Timeout in milliseconds that the one-argument sync passes on to its SyncCall.
     */
    private static final int SYNC_TIMEOUT = 3000;

    protected SyncType syncType;

    /**
     * Set by setOnline and cleared by setOffline and dispose; sync reads it to choose between
     * sending and failing at once.
     */
    protected boolean online;

    /**
     * Filled by subclasses; closeConnections cancels it without interrupting a thread that is
     * already running it.
     */
    protected Future<OnSync> networkFuture;
    /**
     * Starts at 0 in init. Each running SyncCall adds one, and dispose sets it to -1 once it reads
     * 0. A call that finds -1 leaves it there, because dispose has already run.
     */
    protected AtomicInteger currentSync; //  Current sync status, (inSync > 0) is true

    protected PrivAuthentication authentication;
    protected ClientId cid;

    protected PushPullTask pushPullTask;
    protected RequestHandlers reqHandlers;

    /**
     * Posts each request with the configured timeout; the field is protected and not final, so a
     * subclass can replace the transport.
     */
    protected Sender sender = new Sender() {
        @Override
        public RequestSendResult send(Request req, PrivAuthentication authentication) {
            return RestfulHttpRequest.post(req, authentication, Config.Kaleido.getTimeout());
        }
    };

    public SyncAgent(SyncType syncType) {
        this.syncType = syncType;
    }

    abstract void setAuthentication(PrivAuthentication authentication);

    abstract void initSubClass();

    /**
     * initSubClass runs last, so subclass setup already sees the new authentication.
     */
    void init(PrivAuthentication authentication) {
        this.authentication = authentication;
        currentSync = new AtomicInteger(0);
        initSubClass();
    }

    public Future<OnSync> getNetworkFuture() {
        return networkFuture;
    }

    void setRequestHandlers(RequestHandlers handlers) {
        reqHandlers = handlers;
    }

    void setPushPullTask(PushPullTask task) {
        pushPullTask = task;
    }

    byte getType() {
        return syncType.type();
    }

    SyncType getSyncType() {
        return syncType;
    }

    boolean isOnline() {
        return online;
    }

    /**
     * cid is stored before activatePush, so the push hook and the log prefix from headL both see
     * the new client number.
     */
    void setOnline(ClientId cid) {
        online = true;
        this.cid = cid;
        activatePush();
    }

    void setOffline() {
        online = false;
        inactivatePush();
    }

    abstract void inactivatePush();
    abstract void activatePush();

    // close all connections
    Future closeConnections() {
        // Runs on a new single-thread executor. The finally block closes the OkHttp connections
        // even when the cancel throws, and that exception reaches the caller only through get on
        // the returned Future.
        Future<?> future = Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (networkFuture != null)
                        networkFuture.cancel(false);

                } catch(Exception e) {
                    throw new KaleidoRuntimeException(e);
                } finally {
                    OkHttpWrapper.closeConnections();
                }
            }
        });
        return future;
    }

    void dispose() {
        // Spins until no SyncCall is counted and then swaps in -1, so a reply that is already
        // being handled finishes before reqHandlers and pushPullTask are cleared.
        while (!currentSync.compareAndSet(0, -1)) {}

        online = false;
        reqHandlers = null;
        pushPullTask = null;
    }

    Future<OnSync> sync(BasicHandler<OnSync> handler) {
        return sync(handler,SYNC_TIMEOUT);
    }

    Future<OnSync> sync(BasicHandler<OnSync> handler, int timeoutInMs) {
        Future<OnSync> future;
        // While offline no request is built, but the handler still receives ERR_NETWORK_FAIL
        // through SimpleFutureCall.
        if (!online) {
            future = new SimpleFutureCall<>(ERR_NETWORK_FAIL).getFuture(handler);
        } else {
            // The request is created on the caller's thread, before the call is queued.
            ClientPushPull req = pushPullTask.createPushPullRequest();
            future = new SyncCall().getFuture(req, timeoutInMs, handler);
        }
        return future;
    }

    // Sends a push-pull request and handles its reply
    class SyncCall implements Callable<OnSync> {

        /**
         * Each sync makes a new SyncCall, and getFuture fills these fields before the call is
         * submitted.
         */
        Future<OnSync> future = null;

        ClientPushPull req;
        int timeoutInMs;
        OnSync code;
        BasicHandler<OnSync> handler;

        Future<OnSync> getFuture(ClientPushPull req, int timeoutInMs, BasicHandler<OnSync> handler) {
            this.req = req;
            this.timeoutInMs = timeoutInMs;
            this.handler = handler;
            future = FixedExecutorService.submit(this);
            return future;
        }


        @Override
        public OnSync call() throws Exception {

            // The increment comes first, so dispose's compareAndSet(0, -1) cannot succeed while
            // this call is sending. After dispose the -1 stays, so every later call returns here.
            int nowInSync = currentSync.updateAndGet(n -> n < 0 ? n : n + 1);
            if (nowInSync <= 0) {
                return ERR_NETWORK_FAIL; // shutdown started
            }

            try {
                // A count above 1 means other sync calls are sending at the same moment.
                if (nowInSync > 1) {
                    log.info(headL() + "Now in Sync: {}", nowInSync);
                }

                RequestSendResult result = sendRequest(req);
                code = result.code;

                // Only a successful reply acknowledges the push-pull id and is passed on;
                // reqHandlers is checked because dispose sets it to null.
                if (code == OK) {
                    pushPullTask.receiveReply(req.pushPullId);
                    if (reqHandlers != null)
                        reqHandlers.handleClientPushPullReply((ClientPushPullReply) result.reply);
                }

                // The handler receives the result code whether the call succeeded or failed.
                if (handler != null)
                    SimpleFutureCall.doHandler(handler, result.code);

                return code;

            } finally {
                // Runs even when sendRequest throws, so the count goes back down and dispose's
                // spin can end.
                currentSync.decrementAndGet();
            }
        }
    }

    @Override
    public String toString() {
        return syncType.name();
    }

    String headL() {
        // Gives a non-negative number for the log prefix: with no cid it is 0, and a client number
        // of -2147483647 gives 1. The subtraction is done on a long, so it cannot overflow.
        long client = (cid != null) ? cid.getNum() : Integer.MIN_VALUE;
        client -= Integer.MIN_VALUE;
        return "|C#"+ client + "|[]| ";
    }


    RequestSendResult sendRequest(Request req) {
        // Writes one log line before the send and one after it, so a hung request shows up as a
        // send line with no matching receive line.
        log.info(headL() + "sends REQ: {}", req);
        RequestSendResult result = sender.send(req, authentication);
        log.info(headL() + "receives REQ: {}:{}", result.code, result.reply);
        return result;
    }

    /**
     * The transport used by sendRequest, which a subclass can swap by setting the sender field.
     */
    interface Sender {
        RequestSendResult send(Request req, PrivAuthentication authentication);
    }
}
