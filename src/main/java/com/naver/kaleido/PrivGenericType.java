/*
 * Sorts a value class into one of ten kinds, each with a one-byte code, and turns a code back into
 * its kind.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Holder of the value kinds that Variable and Array store, with their codes (see GenericUtil).
 */
class PrivGenericType {

    public enum FullGenericType {
        NULL((byte) 0),
        BOOLEAN((byte) 1),
        INTEGER((byte) 2),
        LONG((byte) 3),
        DOUBLE((byte) 4),
        STRING((byte) 5),
        BYTES((byte) 6),
        DATE((byte) 7),
        JSON((byte) 8),
        OBJECT((byte) 9);

        final byte code;

        FullGenericType(byte code) {
            this.code = code;
        }

        /**
         * Primitive and boxed classes share a kind, so int.class and Integer.class both give
         * INTEGER. Any class not matched, including other numbers such as Float or Short, falls
         * through to OBJECT.
         */
        static FullGenericType fromClass(Class<?> clazz) {
            if (clazz == null) {
                return NULL;
            } else if (clazz == Boolean.class || clazz == boolean.class) {
                return BOOLEAN;
            } else if (clazz == Integer.class || clazz == int.class) {
                return INTEGER;
            } else if (clazz == Long.class || clazz == long.class) {
                return LONG;
            } else if (clazz == Double.class || clazz == double.class) {
                return DOUBLE;
            } else if (clazz == String.class) {
                return STRING;
            } else if (clazz == byte[].class) {
                return BYTES;
            } else if (Date.class.isAssignableFrom(clazz)) {
                return DATE;
            } else if (JsonObject.class.isAssignableFrom(clazz)) {
                return JSON;
            }
            return OBJECT;
        }

        /**
         * A code outside 0 to 9 throws KaleidoRuntimeException.
         */
        static FullGenericType fromCode(byte code) {
            for (FullGenericType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            throw new KaleidoRuntimeException("Unknown value type code " + code);
        }
    }
}
