/*
 * Keeps a push socket connected while keepConnect is set, retrying with a growing delay.
 * tryConnect() is the one gate: it runs whenever authentication, keepConnect or connected changes,
 * and it schedules an attempt only when the connecting flag can be claimed. Each attempt runs
 * connect() on a scheduler thread. connect() waits on the subclass's getConnectFuture() and passes
 * the result to processConnectResult(). On failure it logs through onConnectException() and calls
 * tryConnect() again. Subclasses supply the transport and call setConnected(false) when the link
 * drops, which leads to the next retry.
 */
package com.naver.kaleido;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class WebSocket implements Runnable    {

    private static final int DEFAULT_IDLE_TIMEOUT = 3600000;

    final static Logger log = LoggerFactory.getLogger(WebSocket.class);

    protected PrivAuthentication authentication;
    protected ClientId cid;

    protected WebSocketListener listener;

    private ScheduledExecutorService executor;
    private ScheduledFuture future;
    /**
     * Milliseconds to wait before the next scheduled attempt; 0 starts it at once. tryConnect()
     * grows it after each scheduling, and a success, a new authentication or a keepConnect change
     * resets it to 0.
     */
    private int retrialDelay = 0;

    private boolean connected = false;
    private boolean keepConnect = false;
    /**
     * True from the moment tryConnect() reserves an attempt until connect() ends or the reserved
     * attempt is cancelled, so only one attempt is ever pending.
     */
    AtomicBoolean connecting;

    private int idleTimeout = DEFAULT_IDLE_TIMEOUT;

    protected WebSocket(PrivAuthentication auth) {
        this.authentication = auth;

        this.connecting = new AtomicBoolean(false);
    }

    /**
     * The reset lets a new credential try at once instead of waiting out the old backoff; null
     * stops further attempts, since tryConnect() needs a non-null authentication.
     */
    public void setAuthentication(PrivAuthentication auth) {
        this.authentication = auth;
        this.retrialDelay = 0;
        tryConnect();
    }

    void setClientId(ClientId cid) {
        this.cid = cid;
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int millis) {
        this.idleTimeout = millis;
    }

    public boolean isKeepConnect(){
        return keepConnect;
    }

    void setKeepConnect(boolean keepConnect) {
        this.keepConnect = keepConnect;
        this.retrialDelay = 0;
        tryConnect();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Subclasses report a drop here; with keepConnect still set, false schedules a reconnect.
     */
    void setConnected(boolean connected) {
        this.connected = connected;
        tryConnect();
    }
    
    /* 
     * Synchronous Connect 
     * 
     */
    void connect() {
        Future future = null;
        try {
            future = getConnectFuture();
            // Blocks at most the configured timeout; expiry raises TimeoutException and takes the
            // same failure path.
            Object result = future.get(Config.Kaleido.getTimeout(), TimeUnit.MILLISECONDS);
            processConnectResult(result);
            // Set directly rather than through setConnected(), so a success does not call
            // tryConnect().
            connected = true;
            retrialDelay = 0;
            log.info(headL() + "Connection has succeeded");
            return;
        } catch (Exception e) {
            // A connect still pending is given up, so no late socket opens beside the retry.
            if (future != null)
                future.cancel(true);
            onConnectException(e);
        } finally {
            connecting.set(false);
        }
        // retry only after the connecting flag has been released
        tryConnect();
    }

    abstract Future<?> getConnectFuture() throws IOException;
    abstract void processConnectResult(Object result);

    String headL() {
        // The log tag shows the client number offset by Integer.MIN_VALUE: without a cid it is 0,
        // and num -1 gives 2147483647.
        long client = (cid != null ? cid.getNum() : Integer.MIN_VALUE) - Integer.MIN_VALUE;
        return "|C#" + client + "|[]| ";
    }

    void onConnectException(Exception ex) {
        // TODO: error handling
        if (ex instanceof InterruptedException) {
            InterruptedException e = (InterruptedException) ex;
            log.error(headL() + "Connection is interrupted: {}", e.getLocalizedMessage());

        } else if (ex instanceof ExecutionException) {
            ExecutionException e = (ExecutionException) ex;
            log.error(headL() + "Connection has failed: {}", e.toString());

        } else if (ex instanceof TimeoutException) {
            TimeoutException e = (TimeoutException) ex;
            log.error(headL() + "Connection timeout");

        } else if (ex instanceof IOException) {
            IOException e = (IOException) ex;
            log.error(headL() + "Unexpected exception: {}", e.toString());
        } else {
            log.error(headL() + "Unexpected exception: {}", ex.toString());
        }
    }

    Map<String, List<String>> getHeaders() {

        Map<String, List<String>> headers = new HashMap<>();
        headers.put("X-KALEIDO-auth-type",
                Collections.singletonList(authentication.getType().name()));
        headers.put("X-KALEIDO-apigw-partner",
                Collections.singletonList(Config.Kaleido.getApiGwConsumerId()));
        if(cid != null) {
            headers.put("X-KALEIDO-cuid",
                    Collections.singletonList(cid.getCuid().toString()));
            headers.put("X-KALEIDO-client-num",
                    Collections.singletonList("" + cid.getNum()));
            headers.put("X-KALEIDO-client-owner",
                    Collections.singletonList(cid.getOwner().toString()));
        }

        return headers;
    }

    /**
     * For the two credential errors the credential is notified and then dropped through
     * setAuthentication(null), which halts retries until a new one is set; other statuses only
     * log.
     */
    protected void handleAuthenticationFailure(int statusCode) {
        switch(statusCode){
            case PrivProtocol.HTTP_CODES.ERR_INVALID_AUTHENTICATION:
                log.info(headL() + "Authentication fail: invalid access token");
                if(authentication != null) {
                    authentication.callback(OnAuthFail.Code.ERR_INVALID_ACCESS_TOKEN);
                }
                setAuthentication(null);
                break;
            case PrivProtocol.HTTP_CODES.ERR_INVALID_SERVICE_ID_OR_KEY:
                log.info(headL() + "Authentication fail: invalid service id or key.");
                if(authentication != null){
                    authentication.callback(OnAuthFail.Code.ERR_INVALID_SERVICE_ID_OR_KEY);
                }
                setAuthentication(null);
                break;
            case PrivProtocol.HTTP_CODES.ERR_INTERNAL_SERVER:
                log.info(headL() + "Authentication fail: internal server errors.");
                break;
            default:
                log.info(headL() + "WebSocket upgrade error occurs. (status:" + statusCode + ")");
                break;
        }
    }

    /**
     * Synchronized so calls from different threads check and replace executor and future one at a
     * time.
     */
    synchronized void tryConnect() {

        log.info(headL() + "tryConnect: {} {} {}", keepConnect, connected, connecting.get());

        if (keepConnect) {
            // compareAndSet claims the single attempt slot; if one is already scheduled or
            // running, nothing happens.
            if (!connected && authentication != null && connecting.compareAndSet(false, true)) {
                // The delay then becomes the initial delay if it was 0, else doubles, capped at
                // the maximum: with initial 1000 and max 8000 it runs 0, 1000, 2000, 4000, 8000,
                // 8000.
                log.info(headL() + "reserves a connect retrial after {} msec", retrialDelay);

                // register a connect retrial timer
                executor = Executors.newSingleThreadScheduledExecutor();
                // Each scheduled attempt gets a new single-thread executor, and the task runs
                // run(), which calls connect(). The executor is shut down at once: the scheduled
                // attempt still runs, and its thread ends after it.
                future = executor.schedule(this, retrialDelay, TimeUnit.MILLISECONDS);
                executor.shutdown();

                // update retrial interval
                retrialDelay = Math.min(
                        retrialDelay == 0
                                ? Config.Kaleido.getInitialRetrialDelay()
                                : retrialDelay * 2,
                        Config.Kaleido.getMaxRetrialDelay()
                );

            }
        } else {
            // close a connection if connected
            if (connected) {
                // A subclass close() may call setConnected(false), which re-enters this method;
                // the lock is reentrant, so it does not block.
                close();
            }

            // otherwise abort a connect retrial if reserved, especially when keepConnect becomes true
            // and then false immediately
            else if (future != null && !future.isDone() && !future.isCancelled()) {
                // The flag is cleared here because a task cancelled before it starts never reaches
                // connect()'s finally block.
                future.cancel(true);
                future = null;
                connecting.set(false);
            }
        }
    }

    abstract public void send(byte[] message);
    abstract void close();

    @Override
    public void run() {
        connect();
    }
}
