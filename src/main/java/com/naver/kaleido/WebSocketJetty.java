/*
 * Supplies the Jetty transport for WebSocket on the plain JVM. One WebSocketClient is shared by
 * all instances and started when an instance is built. getConnectFuture() builds the push URL and
 * upgrade headers, and connect() waits on the future it returns. Events arrive through the inner
 * JettySocket: connect stores the session, binary messages go to the listener, errors drop the
 * session and pass upgrade statuses to the auth handler, and close clears the session and calls
 * setConnected(false) so the base class can retry.
 */
package com.naver.kaleido;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.concurrent.Future;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.UpgradeException;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Java 전용 WebSocket 어댑터
 */
class WebSocketJetty extends WebSocket {

    /**
     * Static, so every instance connects through the same client.
     */
    private static WebSocketClient webSocketClient;

    /**
     * Set by JettySocket.onConnect and cleared on error or close; send() and close() test it for
     * null.
     */
    private Session session;

    public WebSocketJetty(PrivAuthentication privAuthentication) {
        super(privAuthentication);

        if (webSocketClient == null) {
            webSocketClient = new WebSocketClient(new SslContextFactory());
        }

        if (webSocketClient.isStarted() == false) {
            try {
                webSocketClient.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void processConnectResult(Object result) {

    }

    @Override
    Future<Session> getConnectFuture() throws IOException {
        // Jetty on JAVA

        ClientUpgradeRequest request = new ClientUpgradeRequest();
        // The URL keeps its ws/wss scheme here, since this client upgrades from it directly.
        String url = MessageFormat.format(Config.Kaleido.getPushURL(), Config.getRequestVersion(), authentication.getWorkspaceKey());

        // set headers
        request.setHeaders(getHeaders());
        // Credential headers are applied after the common ones from getHeaders().
        authentication.setAuthInfoToHeaders(request);

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            // A malformed URL fails this attempt as a failed connect does.
            throw new IOException(e);
        }

        // A new JettySocket per attempt, whose callbacks all update this object's session and
        // state.
        return webSocketClient.connect(new JettySocket(), uri, request);
    }

    @Override
    public void send(byte[] bytes) {
        if (session != null) {
            // Nothing is sent without a session; the send is asynchronous and its future is not
            // kept.
            session.getRemote().sendBytesByFuture(ByteBuffer.wrap(bytes));
        }
    }

    @Override
    public void close() { // send close
        // With a session open the disconnect is reported later by onClose; without one the state
        // is updated at once.
        if (session != null) {
            session.close();
        } else {
            setConnected(false);
        }
    }


    /**
     * Caps text messages at 64 * 1024 = 65536; only binary messages are handled below.
     */
    @org.eclipse.jetty.websocket.api.annotations.WebSocket(maxTextMessageSize = 64 * 1024)
    public class JettySocket {

        @OnWebSocketConnect
        public void onConnect(Session aSession) {
            log.info("||| Connection has been established : {}", aSession.getRemoteAddress());

            session = aSession;
            // Applies the configured idle timeout in milliseconds to this session.
            session.setIdleTimeout(getIdleTimeout());
        }

        @OnWebSocketMessage
        public void onMessage(byte buf[], int offset, int length) {

            // notify to client listeners of the frame's own bytes
            listener.receive(java.util.Arrays.copyOfRange(buf, offset, offset + length));
        }

        @OnWebSocketError
        public void onError(Throwable error) {
            log.info("onError: {}", error.toString());

            // The connected flag is not changed here; only the session reference is dropped.
            session = null;

            // an upgrade failure carries the HTTP status of the handshake
            if (error instanceof UpgradeException) {
                int statusCode = ((UpgradeException) error).getResponseStatusCode();
                // An invalid token or service key stops retries through the base handler; other
                // statuses only log.
                handleAuthenticationFailure(statusCode);
            }
        }

        @OnWebSocketClose
        public void onClose(int statusCode, String reason) {
            log.info("|||Connection closed: {} - {}", statusCode, reason);

            session = null;
            setConnected(false);
        }
    }
}
