package com.naver.kaleido;

/**
 * The credentials a client uses towards the Kaleido server: {@link Neoid}, {@link NaverCookie},
 * {@link NaverOauth} or {@link MasterAuth}. The handler hears of credentials that the server
 * refuses.
 */
public abstract class Authentication {
    private final String serviceId;
    private BasicHandler<OnAuthFail> handler;

    Authentication(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * @return the service id of the API gateway the requests go through
     */
    public String getServiceId() {
        return serviceId;
    }

    public abstract UserType getOwnerType();

    public BasicHandler<OnAuthFail> getHandler() {
        return handler;
    }

    public Authentication setHandler(BasicHandler<OnAuthFail> handler) {
        this.handler = handler;
        return this;
    }
}
