/*
 * Pairs each public DataType with the one-byte code used on the wire and in storage, and converts
 * in both directions.
 */
package com.naver.kaleido;

/**
 * Holder of the data type kind with its wire and storage code.
 */
class PrivDataType {

    public enum FullDataType {
        INTCNT(DataType.INTCNT, (byte) 1),
        REALCNT(DataType.REALCNT, (byte) 2),
        VARIABLE(DataType.VARIABLE, (byte) 3),
        ARRAY(DataType.ARRAY, (byte) 4);

        final DataType type;
        final byte code;

        FullDataType(DataType type, byte code) {
            this.type = type;
            this.code = code;
        }

        /**
         * An unknown code throws instead of guessing; for example, code 0 or 5 raises
         * KaleidoRuntimeException.
         */
        static FullDataType fromCode(byte code) {
            for (FullDataType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            throw new KaleidoRuntimeException("Unknown data type code " + code);
        }

        static FullDataType fromType(DataType type) {
            // Matches by name, so each DataType constant needs a FullDataType constant of the same
            // name.
            return valueOf(type.name());
        }
    }
}
