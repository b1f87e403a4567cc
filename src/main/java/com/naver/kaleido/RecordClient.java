/*
 * Holds the columns of one Client row as read from storage, and builds the ClientId that the rest
 * of the code works with.
 */
package com.naver.kaleido;

/**
 * One row of the Client table.
 */
class RecordClient {
    final int clientKey;
    final int clientNum;
    final byte[] cuid;
    final String localKey;
    final byte[] owner;
    /**
     * Stored as the name of a UserType constant, and read back with valueOf.
     */
    final String ownerType;
    final long createTime;
    final long accessTime;
    final int state;

    RecordClient(int clientKey, int clientNum, byte[] cuid, String localKey, byte[] owner, String ownerType,
                 long createTime, long accessTime, int state) {
        this.clientKey = clientKey;
        this.clientNum = clientNum;
        this.cuid = cuid;
        this.localKey = localKey;
        this.owner = owner;
        this.ownerType = ownerType;
        this.createTime = createTime;
        this.accessTime = accessTime;
        this.state = state;
    }

    ClientId getClientId() {
        // Builds fresh uids from the stored bytes, so a cuid or owner that is not 16 bytes throws
        // KaleidoRuntimeException. An ownerType that is not a UserType name throws
        // IllegalArgumentException.
        return new ClientId(PrivUid.Cuid.fromBytes(cuid), clientNum, localKey, clientKey,
                PrivUid.Dtuid.fromBytes(owner), UserType.valueOf(ownerType));
    }
}
