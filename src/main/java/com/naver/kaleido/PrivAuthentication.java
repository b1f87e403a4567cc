/*
 * Wraps a public Authentication together with a workspace key and the client it serves. create
 * picks the subclass that matches the credential's runtime type, and each subclass supplies its
 * own headers and service id. Authentication failures are reported through callback, which runs
 * the credential's handler on FixedExecutorService.
 */
package com.naver.kaleido;

import java.util.Map;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class PrivAuthentication {
    protected KaleidoClient client;
    protected Authentication authentication;
    protected String workspaceKey;

    /**
     * The anonymous class's enclosing class is PrivAuthentication, so the logger is named after
     * this class.
     */
    static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    public PrivAuthentication(Authentication authentication, String workspaceKey) {
        this.authentication = authentication;
        this.workspaceKey = workspaceKey;
    }

    public static PrivAuthentication create(Authentication auth, String key) {
        if (auth instanceof Neoid) {
            return new PrivNeoid((Neoid) auth, key);
        } else if (auth instanceof NaverCookie) {
            return new PrivNaverCookie((NaverCookie) auth, key);
        } else if (auth instanceof NaverOauth) {
            return new PrivNaverOauth((NaverOauth) auth, key);
        } else if (auth instanceof MasterAuth) {
            return new PrivMasterAuth((MasterAuth) auth, key);
        }
        // Any other Authentication type, and null, yields null, so callers must check the result.
        return null;
    }

    abstract public AuthType getType();

    abstract public void setAuthInfoToHeaders(ClientUpgradeRequest request);
    abstract public Map<String, String> getHeaders();
    abstract public String getApiGwServiceId();

    public Authentication getAuthentication() {
        return this.authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public void callback(OnAuthFail.Code code) {
        // The task reads the authentication and client fields when it runs, not when it is
        // submitted. If the credential has no handler, nothing is reported.
        FixedExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BasicHandler<OnAuthFail> handler = authentication.getHandler();
                if (handler != null) {
                    handler.handle(new OnAuthFail(client, authentication, code));
                }
            }
        });
    }

    public KaleidoClient getClient() {
        return this.client;
    }

    public void setClient(KaleidoClient client) {
        this.client = client;
    }

    public String getWorkspaceKey() {
        return this.workspaceKey;
    }

    public void setWorkspaceKey(String workspaceKey) {
        this.workspaceKey = workspaceKey;
    }
}
