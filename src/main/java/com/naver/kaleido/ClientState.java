package com.naver.kaleido;

/**
 * Whether a client is connected; the code is what the Client table stores.
 */
enum ClientState {
    OFFLINE(0),
    ONLINE(1);

    private final int code;

    ClientState(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
