/*
 * Turns a MasterAuth into request headers. getHeaders builds the header map, setAuthInfoToHeaders
 * copies each entry onto the WebSocket upgrade request, and the gateway service id comes from the
 * wrapped authentication.
 */
package com.naver.kaleido;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Sends the credential of a {@link MasterAuth} in the X-KALEIDO-master-key header.
 */
class PrivMasterAuth extends PrivAuthentication {

    public PrivMasterAuth(MasterAuth auth, String workspaceKey) {
        super(auth, workspaceKey);
    }

    @Override
    public AuthType getType() {
        return AuthType.MASTER;
    }

    @Override
    public void setAuthInfoToHeaders(ClientUpgradeRequest request) {
        for (Map.Entry<String, String> e : getHeaders().entrySet()) {
            // Each header is set with a one-element value list.
            request.setHeader(e.getKey(), Collections.singletonList(e.getValue()));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String credential = ((MasterAuth) authentication).getMasterKey();
        // A null master key sends no header at all rather than an empty one.
        if (credential != null) {
            headers.put("X-KALEIDO-master-key", credential);
        }
        return headers;
    }

    @Override
    public String getApiGwServiceId() {
        return authentication.getServiceId();
    }
}
