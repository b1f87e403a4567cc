package com.naver.kaleido;

/**
 * Receives each binary frame that a WebSocket gets from the server.
 */
interface WebSocketListener {
    void receive(byte[] bytes);
}
