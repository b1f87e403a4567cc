/*
 * Turns a NaverCookie into request headers. getHeaders puts the cookie string, unchanged, in the
 * Cookie header, and setAuthInfoToHeaders copies that map onto the WebSocket upgrade request.
 */
package com.naver.kaleido;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Sends the credential of a {@link NaverCookie} in the Cookie header.
 */
class PrivNaverCookie extends PrivAuthentication {

    public PrivNaverCookie(NaverCookie auth, String workspaceKey) {
        super(auth, workspaceKey);
    }

    @Override
    public AuthType getType() {
        return AuthType.NAVER_COOKIE;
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
        String credential = ((NaverCookie) authentication).getCookie();
        // A null cookie, the anonymous case, leaves the map empty, so no Cookie header is sent.
        if (credential != null) {
            headers.put("Cookie", credential);
        }
        return headers;
    }

    @Override
    public String getApiGwServiceId() {
        // The gateway id is read from the wrapped authentication on each call.
        return authentication.getServiceId();
    }
}
