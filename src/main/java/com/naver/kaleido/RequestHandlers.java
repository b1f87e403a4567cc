package com.naver.kaleido;

/**
 * The client's handlers of what the server sends: push-pull replies and, over the realtime
 * socket, activate replies and server pushes.
 */
interface RequestHandlers {
    void handleServerPushOnly(PrivProtocol.ServerPushOnly serverPushOnly);

    void handleClientActivateReply(PrivProtocol.ClientActivateReply clientActivateReply);

    void handleClientPushPullReply(PrivProtocol.ClientPushPullReply clientPushPullReply);
}
