/*
 * Holds one user's permission as a byte code together with the timestamp of the write that set it.
 * Updates are merged by last-writer-wins, so concurrent writes settle on the newest one. Entries
 * built without a timestamp start at Timestamp.oldest, so a write stamped after it replaces them.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivPermission.FullPermission;
import com.naver.kaleido.PrivTimestamp.Timestamp;

/**
 * Holder of the access control entry: a permission code and the timestamp of its last write.
 */
class PrivKaleidoAce {

    public static class Ace implements Cloneable {
        /**
         * These fields are mutable so update can change the entry in place, and clone gives a
         * separate entry to change.
         */
        private byte code;
        private Timestamp ts;

        private Ace(byte code, Timestamp ts) {
            this.code = code;
            this.ts = ts;
        }

        public Ace(PublicPermission permission, Timestamp ts) {
            this(permission.getCode(), ts);
        }

        public Ace(PublicPermission permission) {
            this(permission, Timestamp.oldest);
        }

        public Ace(FullPermission permission, Timestamp ts) {
            this(permission.getCode(), ts);
        }

        public Ace(FullPermission permission) {
            this(permission, Timestamp.oldest);
        }

        public byte getCode() {
            return code;
        }

        public Timestamp getTimestamp() {
            return ts;
        }

        public boolean update(PublicPermission permission, Timestamp otherTs) {
            return update(permission.getCode(), otherTs);
        }

        public boolean update(FullPermission permission, Timestamp otherTs) {
            return update(permission.getCode(), otherTs);
        }

        /**
         * The last writer wins: only a strictly newer timestamp changes the entry.
         */
        private boolean update(byte otherCode, Timestamp otherTs) {
            // An equal or older timestamp changes nothing and returns false, so applying the same
            // write twice is harmless. For example, an entry stamped t1 updated with t2 after t1
            // takes the new code and returns true, and a second update with t2 returns false.
            if (this.ts.compareTo(otherTs) < 0) {
                this.code = otherCode;
                this.ts = otherTs;
                return true;
            }
            return false;
        }

        @Override
        public Ace clone() {
            // Copies the code and the timestamp reference, so the copy shares the same timestamp
            // object with the original.
            return new Ace(code, ts);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Ace)) {
                return false;
            }
            Ace that = (Ace) obj;
            return code == that.code && ts.equals(that.ts);
        }

        @Override
        public int hashCode() {
            return code * 31 + ts.hashCode();
        }

        @Override
        public String toString() {
            return code + "@" + ts;
        }
    }
}
