package com.naver.kaleido;

/**
 * The service's master key: the user may read and write every data type.
 */
public class MasterAuth extends Authentication {
    private final String masterKey;

    public MasterAuth(String serviceId, String masterKey) {
        super(serviceId);
        this.masterKey = masterKey;
    }

    public String getMasterKey() {
        return masterKey;
    }

    @Override
    public UserType getOwnerType() {
        return UserType.MASTER;
    }
}
