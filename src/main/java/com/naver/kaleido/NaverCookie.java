package com.naver.kaleido;

/**
 * Logs in with the login cookie; without one (null) the user is anonymous and may only attach.
 */
public class NaverCookie extends Authentication {
    private final String cookie;

    public NaverCookie(String serviceId, String cookie) {
        super(serviceId);
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }

    @Override
    public UserType getOwnerType() {
        return cookie == null ? UserType.ANONYMOUS : UserType.NORMAL;
    }
}
