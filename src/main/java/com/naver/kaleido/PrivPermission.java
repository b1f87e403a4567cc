/*
 * Links each ACL permission level to a byte code and to the public Permission it stands for, with
 * NONE as the one level that has no public counterpart.
 */
package com.naver.kaleido;

/**
 * Holder of the permission of one ACL entry, NONE included.
 */
class PrivPermission {

    public enum FullPermission {
        NONE((byte) 0, null),
        READ((byte) 1, Permission.READ),
        /**
         * Code 3 is the read bit 1 plus the write bit 2, the same bits PublicPermission uses in
         * each half of its code.
         */
        READ_WRITE((byte) 3, Permission.READ_WRITE);

        private final byte code;
        private final Permission permission;

        FullPermission(byte code, Permission permission) {
            this.code = code;
            this.permission = permission;
        }

        public byte getCode() {
            return code;
        }

        /**
         * The public permission, or null for NONE.
         */
        public Permission getPermission() {
            return permission;
        }

        public static FullPermission fromCode(byte code) {
            for (FullPermission p : values()) {
                if (p.code == code) {
                    return p;
                }
            }
            // There is no code 2, so a code of 2 (write without read) throws like any other
            // unknown code.
            throw new KaleidoRuntimeException("Unknown permission code " + code);
        }

        public static FullPermission fromPermission(Permission permission) {
            if (permission == null) {
                return NONE;
            }
            // Permission has only two values, so anything that is not READ maps to READ_WRITE.
            return permission == Permission.READ ? READ : READ_WRITE;
        }
    }
}
