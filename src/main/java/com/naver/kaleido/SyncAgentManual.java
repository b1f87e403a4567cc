/*
 * Sends a single request through the SyncAgent base to activate and another to deactivate.
 * activatePush turns the transport code and the server's reply into one OnSync code, clears online
 * on any failure, and stores that code as an already completed networkFuture.
 */
package com.naver.kaleido;

import java.util.concurrent.CompletableFuture;

import com.naver.kaleido.PrivProtocol.ClientActivate;
import com.naver.kaleido.PrivProtocol.ClientActivateReply;
import com.naver.kaleido.PrivProtocol.ClientInactivate;
import com.naver.kaleido.PrivSyncType.SyncType;

/**
 * Manual agent: going online activates the client with one request, and data moves only when
 * the application calls sync().
 */
class SyncAgentManual extends SyncAgent {

    SyncAgentManual() {
        this(SyncType.MANUAL);
    }

    SyncAgentManual(SyncType syncType) {
        super(syncType);
    }

    @Override
    void setAuthentication(PrivAuthentication authentication) {
        // Only stores the authentication; nothing is sent at this point.
        this.authentication = authentication;
    }

    @Override
    void initSubClass() {
    }

    /**
     * The network future holds OK only when the server accepted the activation.
     */
    @Override
    void activatePush() {
        RequestSendResult result = sendRequest(new ClientActivate(cid.getNum(), cid.getCuid(), getType(), cid.getOwner()));
        OnSync code = result.code;
        if (code == OnSync.OK && result.reply instanceof ClientActivateReply) {
            ClientActivateReply reply = (ClientActivateReply) result.reply;
            if (reqHandlers != null) {
                reqHandlers.handleClientActivateReply(reply);
            }
            // The reply handler has already run even when the server refused. A refusal replaces
            // the transport's OK with ERR_CLIENT_CORRUPTED.
            if (reply.code != ClientActivateReply.CODES.OK) {
                code = OnSync.ERR_CLIENT_CORRUPTED;
            }
        }
        // Any failure, whether from the transport or from the server, leaves the agent offline.
        if (code != OnSync.OK) {
            online = false;
        }
        networkFuture = CompletableFuture.completedFuture(code);
    }

    @Override
    void inactivatePush() {
        // Without a client id there is nothing to deactivate, so no request goes out.
        if (cid != null) {
            sendRequest(new ClientInactivate(cid.getNum()));
        }
    }
}
