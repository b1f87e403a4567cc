package com.naver.kaleido;

/**
 * Logs in with an OAuth access token; without one (null) the user is anonymous and may only attach.
 */
public class NaverOauth extends Authentication {
    private final String accessToken;

    public NaverOauth(String serviceId, String accessToken) {
        super(serviceId);
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public UserType getOwnerType() {
        return accessToken == null ? UserType.ANONYMOUS : UserType.NORMAL;
    }
}
