/*
 * Supplies the Android transport for the reconnect logic in WebSocket, using an async HTTP client.
 * getConnectFuture() maps the ws/wss push URL to http/https, adds auth and client headers, and
 * starts the upgrade. processConnectResult() then stores the socket and registers this object for
 * data, close and end events. Incoming bytes go straight to the listener, and a close or end calls
 * setConnected(false) so the base class can retry. Handshake failures are scanned for a bracketed
 * status code, which goes to the base authentication handler.
 */
package com.naver.kaleido;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android 환경을 위한 WebSocket 구현체
 */

class WebSocketAndroid extends WebSocket implements DataCallback, CompletedCallback, AsyncHttpClient.WebSocketConnectCallback {

    private com.koushikdutta.async.http.WebSocket socket = null;


    public WebSocketAndroid(PrivAuthentication authentication) {
        super(authentication);

        // A static library field, so the setting holds for every socket in the process.
        Util.SUPRESS_DEBUG_EXCEPTIONS = true;
    }

    @Override
    Future<com.koushikdutta.async.http.WebSocket> getConnectFuture() {
        // The first placeholder of the push URL pattern receives the request version and the
        // second the workspace key. The scheme is rewritten because this client starts the upgrade
        // as an HTTP GET.
        String url = MessageFormat.format(
                Config.Kaleido.getPushURL().replace("ws://","http://").replace("wss://", "https://"),
                Config.getRequestVersion(),
                authentication.getWorkspaceKey());

        AsyncHttpRequest request = new AsyncHttpGet(url);

        // set timeout
        request.setTimeout(getIdleTimeout());

        // set auhentication data
        Map<String, String> headers = authentication.getHeaders();
        // Credential-specific headers go first and the fixed ones follow; cid must already be set,
        // or the lines below throw NullPointerException.
        for (String key : headers.keySet()) {
            request.addHeader(key, headers.get(key));
        }
        request.addHeader("X-KALEIDO-auth-type", authentication.getType().name());
        request.addHeader("X-KALEIDO-cuid", cid.getCuid().toString());
        request.addHeader("X-KALEIDO-client-num", Integer.toString(cid.getNum()));
        request.addHeader("X-KALEIDO-client-owner", cid.getOwner().toString());
        request.addHeader("X-KALEIDO-apigw-partner", Config.Kaleido.getApiGwConsumerId());


        // the client's default TLS settings verify the server certificate and host name
        AsyncHttpClient client = KaleidoAsyncHttpClient.getDefaultInstance();

        // Passing this as the callback means onCompleted(Exception, WebSocket) also reports the
        // handshake, besides the future that connect() waits on.
        return client.websocket(request, null, this);
    }

    @Override
    void processConnectResult(Object result) {
        socket = (com.koushikdutta.async.http.WebSocket) result;

        log.info("AndroidSocket: {} {} {} {}", socket.toString(), socket.isOpen(), socket.isPaused(), socket.isBuffering());
        socket.setDataCallback(this);
        socket.setClosedCallback(this);
        socket.setEndCallback(this);
    }

    //DetailedExceptions
    @Override
    void onConnectException(Exception ex) {
        // The base logging runs first; a failed handshake carries its HTTP status only inside the
        // message text, which is parsed below.
        super.onConnectException(ex);
        if(ex instanceof ExecutionException) {
            ExecutionException e = (ExecutionException) ex;
            if(e.getMessage().contains("Unable to complete websocket handshake")){
                handleAuthenticationFailure(e.getMessage());
            }
        }
    }

    private void handleAuthenticationFailure(String message) {
        // Unable to complete websocket handshake
        String regex = "\\[([0-9]*)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        if (!matcher.find()) {
            log.error("Authentication failed but unable to parse status code");
        }else {
            int statusCode;

            try {
                statusCode = Integer.parseInt(matcher.group(1));
            } catch (Exception e) {
                log.error("Failed to parse authentication handshake failure code. " + e);
                return;
            }

            handleAuthenticationFailure(statusCode);
        }
    }

    @Override
    public void close() {
        if (socket != null) {
            log.info("|S#{}|| close WebSocketAndroid", Integer.toHexString(cid.getNum()));
            socket.close();
        }

        // Runs even without a socket, so the base state is updated either way.
        setConnected(false);
    }

    @Override
    public void send(byte[] message) {
        // Needs a completed connect, since socket stays null until processConnectResult() runs.
        socket.send(message);
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList bb) {
        // notify to client listeners
        listener.receive(bb.getAllByteArray());
    }


    /**
     * Only logs; the base flag is set by connect(), and unlike setConnected(boolean) this changes
     * no state.
     */
    private void setConnected() {
        log.info("|S#{}|| WebSocket connection has succeeded", Integer.toHexString(cid.getNum()));
    }

    @Override
    public void onCompleted(Exception e) {
        // disconnected
        log.info("|S#{}|| WebSocket is disconnected", Integer.toHexString(cid.getNum()));
        // This object is both the closed and the end callback, so one disconnect may run this
        // twice; the connecting flag in tryConnect() keeps a second attempt from being scheduled.
        setConnected(false);

        //handle different reason for disconnection
        if(e!= null) {
            log.error(e.getMessage());
        }
    }

    @Override
    public void onCompleted(Exception e, com.koushikdutta.async.http.WebSocket webSocket) {
        if (e != null) {
            log.error("|S#{}|| WebSocket connection has failed. {}", Integer.toHexString(cid.getNum()), e.toString());
            // connect() sees the same failure through its future, so this call normally finds an
            // attempt still in progress.
            setConnected(false);
        } else {
            setConnected();
        }
    }
}
