/*
 * Turns a NaverOauth into request headers. The access token goes in the Authorization header as a
 * bearer token, and setAuthInfoToHeaders copies the map onto the WebSocket upgrade request.
 */
package com.naver.kaleido;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Sends the credential of a {@link NaverOauth} in the Authorization header.
 */
class PrivNaverOauth extends PrivAuthentication {

    public PrivNaverOauth(NaverOauth auth, String workspaceKey) {
        super(auth, workspaceKey);
    }

    @Override
    public AuthType getType() {
        return AuthType.NAVER_OAUTH;
    }

    @Override
    public void setAuthInfoToHeaders(ClientUpgradeRequest request) {
        for (Map.Entry<String, String> e : getHeaders().entrySet()) {
            request.setHeader(e.getKey(), Collections.singletonList(e.getValue()));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String credential = ((NaverOauth) authentication).getAccessToken();
        if (credential != null) {
            // The "Bearer " prefix is added here, so the token passed in must be the bare token;
            // for example, token abc becomes "Bearer abc". A null token means anonymous and sends
            // no header.
            headers.put("Authorization", "Bearer " + credential);
        }
        return headers;
    }

    @Override
    public String getApiGwServiceId() {
        return authentication.getServiceId();
    }
}
