/*
 * An AsyncHttpClient subclass that supplies a lazily created shared instance and replaces the
 * websocket handshake. websocket adds the upgrade headers, executes the request, and completes a
 * SimpleFuture with either the socket or an exception. The callback is invoked only when that
 * completion is the first one for the future.
 */
package com.naver.kaleido;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocketHandshakeException;
import com.koushikdutta.async.http.WebSocketImpl;
import com.koushikdutta.async.http.callback.HttpConnectCallback;

class KaleidoAsyncHttpClient extends AsyncHttpClient {
  /**
   * Shared instance, created on the first call to getDefaultInstance and reused afterwards.
   */
  private static AsyncHttpClient INSTANCE = null;

  public KaleidoAsyncHttpClient(AsyncServer server) {
    super(server);
  }

  public static AsyncHttpClient getDefaultInstance() {
    if (INSTANCE == null) {
      INSTANCE = new KaleidoAsyncHttpClient(AsyncServer.getDefault());
    }
    return INSTANCE;
  }


  @Override
  public Future<com.koushikdutta.async.http.WebSocket> websocket(final AsyncHttpRequest req, final String protocol, final WebSocketConnectCallback callback){
    WebSocketImpl.addWebSocketUpgradeHeaders(req, protocol);
    final SimpleFuture<com.koushikdutta.async.http.WebSocket> ret = new SimpleFuture<com.koushikdutta.async.http.WebSocket>();
    Cancellable connect = execute(req, new HttpConnectCallback() {
      @Override
      public void onConnectCompleted(Exception ex, AsyncHttpResponse response) {
        if (ex != null) {
          if (ret.setComplete(ex) && callback != null)
            callback.onCompleted(ex, null);
          return;
        }
        com.koushikdutta.async.http.WebSocket ws = WebSocketImpl.finishHandshake(req.getHeaders(), response);
        if (ws == null) {
          ex = new WebSocketHandshakeException("Unable to complete websocket handshake[" + response.code() + "]");
          if (ret.setComplete(ex) && callback != null)
            callback.onCompleted(ex, null);
          return;
        }
        // Here ex is always null, so the callback receives a null error together with the socket.
        if (ret.setComplete(ws) && callback != null)
          callback.onCompleted(ex, ws);
      }
    });
    ret.setParent(connect);
    return ret;
  }
}
