/*
 * Identifies a client by a Cuid and a number, and carries a local key, an optional key, an owner
 * Dtuid and an owner type. Equality and hashing use only the number and the Cuid's bytes or hash,
 * so key, owner and local key never affect them. setNum changes both equals and hashCode, so an
 * instance should not be renumbered while it is held as a hash key.
 */
package com.naver.kaleido;

import java.util.Arrays;

final class ClientId implements Comparable<ClientId> {
    
    /**
     * Marks a number not yet given; createLocal uses it, and toHexString then yields "80000000".
     */
    public static final int NOT_ASSIGNED = Integer.MIN_VALUE;
    
    private PrivUid.Cuid cuid;
    private int num;
    private String localKey;
    private Integer key;
    private PrivUid.Dtuid owner;
    private UserType ownerType;
    
    public ClientId(PrivUid.Cuid cuid, int num, String localKey, Integer key, PrivUid.Dtuid owner, UserType ownerType) {
        this.cuid = cuid;
        this.num = num;
        this.localKey = localKey;
        this.key = key;
        this.owner = owner;
        this.ownerType = ownerType;
    }
    
    public ClientId(PrivUid.Cuid cuid, int num, String localKey, UserType ownerType) {
        // Defaults to no key and the Dtuid.nullOne owner.
        this(cuid, num, localKey, null, PrivUid.Dtuid.nullOne, ownerType);
    }
    
    public ClientId(int num, UserType ownerType) {
        // Creates a new Cuid with an empty local key, so two instances built this way compare
        // equal only if their Cuids have the same bytes.
        this(new PrivUid.Cuid(), num, "", null, PrivUid.Dtuid.nullOne, ownerType);
    }
    
    static ClientId createLocal(String localKey, UserType ownerType) {
        
        return new ClientId(new PrivUid.Cuid(), NOT_ASSIGNED, localKey, null, PrivUid.Dtuid.nullOne, ownerType);
    }
    
    public PrivUid.Cuid getCuid() {
        return cuid;
    }
    
    public byte[] getBytesSuid() {
        return cuid.toBytes();
    }
    
    public int getNum() {
        return num;
    }
    
    public void setNum(int num) {
        this.num = num;
    }
    
    public String toHexString() {
        return Integer.toHexString(num);
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof ClientId) {
            ClientId that = (ClientId) other;
            // Compares the Cuids by their byte arrays rather than through Cuid.equals.
            return this.num == that.num && Arrays.equals(this.cuid.toBytes(), that.getBytesSuid());
        }
        return false;
    }
    
    @Override
    public int compareTo(ClientId o) {
        // Always throws, so instances cannot be sorted or used as keys in a sorted map.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String toString() {
        // For example, num 255 is printed as "[FF:" followed by the Cuid text and "]".
        return "[" + String.format("%X", num) + ":" + cuid.toString() + "]";
    }
    
    public String getStringSuid() {
        return cuid.toString();
    }
    
    public String getLocalKey() {
        return localKey;
    }
    
    public Integer getKey() {
        return key;
    }
    
    public void setKey(int key) {
        this.key = key;
    }
    
    public PrivUid.Dtuid getOwner() {
        return owner;
    }
    
    public void setOwner(PrivUid.Dtuid owner) {
        this.owner = owner;
    }
    
    public UserType getOwnerType() {
        return ownerType;
    }
    
    @Override
    public int hashCode() {
        int hash = cuid.hashCode() + 13135;
        // A Cuid hash h and num n give (h + 13135) * 37 + n.
        hash = hash * 37 + num;
        return hash;
    }
    
}
