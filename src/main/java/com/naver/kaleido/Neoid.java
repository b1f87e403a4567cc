package com.naver.kaleido;

/**
 * Logs in with a NEOID token; without one (null) the user is anonymous and may only attach.
 */
public class Neoid extends Authentication {
    private final String token;

    public Neoid(String serviceId, String token) {
        super(serviceId);
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public UserType getOwnerType() {
        return token == null ? UserType.ANONYMOUS : UserType.NORMAL;
    }
}
