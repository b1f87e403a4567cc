package com.naver.kaleido;

import com.naver.kaleido.PrivUid.Dtuid;

/**
 * KaleidoUser
 */
public class KaleidoUser {

    private Dtuid uid;
    private String userId;

    /**
     * Default constructure
     */
    KaleidoUser() {
        // Both fields start null, and equals and hashCode accept that.
        this.uid = null;
        this.userId = null;
    }

    /**
     * Create security owner by an instance of KaleidoUser.
     *
     * @param owner user to copy
     */
    KaleidoUser(KaleidoUser owner) {
        // owner must have a non-null uid. The copy gets its own Dtuid built from the bytes.
        this.uid = new Dtuid(owner.getUid().toBytes());
        this.userId = owner.getUserId();
    }

    /**
     * Create security owner with UID and userId.
     * @param uid Owner unique Uid
     * @param userId User ID
     */
    KaleidoUser(Dtuid uid, String userId) {
        this.uid = uid;
        this.userId = userId;
    }

    void setUid(Dtuid uid) {
        this.uid = uid;
    }

    /**
     * Get Owner unique uid.
     *
     * @return uid
     */
    Dtuid getUid() {
        return this.uid;
    }

    /**
     * Get Owner user ID.
     *
     * @return user ID
     */
    public String getUserId() {
        return this.userId;
    }



    /**
     * Returns a hash code for this KaleidoUser.
     *
     * @return a hash code value for this KaleidoUser.
     */
    @Override
    public int hashCode() {
        // Null fields count as 0, which matches equals treating two nulls as equal.
        return (uid == null ? 0 : uid.hashCode())
                + (userId == null ? 0 : userId.hashCode()) * 32;
    }

    /**
     * Compares the specified object with this KaleidoUser for equality.
     *
     * @param obj object to be compared for equality with this KaleidoUser
     *
     * @return true if the specified object is equal to this KaleidoUser
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else {
                if (obj instanceof KaleidoUser) {
                    KaleidoUser other = (KaleidoUser)obj;
                    // Both uid and userId must match. Any subclass instance may compare equal.
                    result = (equals(this.uid, other.getUid())     &&
                              equals(this.userId, other.getUserId()));
                }
            }
        }
        return result;
    }


    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE AREA

    /**
     * Returns true if object1 is equal to object2.
     */
    private boolean equals(Object obj1, Object obj2) {
        // Two nulls are equal, one null is unequal, and otherwise the first object's equals
        // decides.
        return obj1 == obj2 ? true : obj1 == null || obj2 == null ? false : obj1.equals(obj2);
    }
}
