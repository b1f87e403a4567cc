package com.naver.kaleido;

/**
 * Holder of the sync agent kind; the type byte goes into ClientCreate and ClientActivate.
 */
class PrivSyncType {

    public enum SyncType {
        MANUAL((byte) 1),
        REALTIME((byte) 2);

        private final byte type;

        SyncType(byte type) {
            this.type = type;
        }

        public byte type() {
            return type;
        }

        public static SyncType fromType(byte type) {
            for (SyncType t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return null;
        }
    }
}
