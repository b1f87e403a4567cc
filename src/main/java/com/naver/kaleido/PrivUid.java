/*
 * Makes 16-byte ids either from fresh random bytes or from existing bytes, and converts them to
 * and from 32 hex digits. The byte arrays passed in and handed out are copies, so a caller's array
 * stays separate from the id. Two ids are equal only when they have the same concrete class and
 * the same bytes, so a Dtuid and a Cuid with equal bytes differ.
 */
package com.naver.kaleido;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Holder of the 16-byte unique ids: Dtuid names a data type or a user, Cuid names a client.
 */
class PrivUid {

    static final int LENGTH = 16;
    /**
     * One generator is shared by every id made without bytes.
     */
    private static final SecureRandom random = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public abstract static class Uid {
        protected final byte[] bytes;

        protected Uid() {
            bytes = new byte[LENGTH];
            random.nextBytes(bytes);
        }

        protected Uid(byte[] bytes) {
            // Null input or a length other than 16, e.g. 15 bytes, is rejected before anything is
            // copied.
            if (bytes == null || bytes.length != LENGTH) {
                throw new KaleidoRuntimeException("A uid has " + LENGTH + " bytes");
            }
            this.bytes = bytes.clone();
        }

        public byte[] toBytes() {
            return bytes.clone();
        }

        @Override
        public boolean equals(Object obj) {
            // Comparing getClass() rather than using instanceof keeps Dtuid and Cuid apart.
            return obj != null && obj.getClass() == getClass() && Arrays.equals(bytes, ((Uid) obj).bytes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(bytes);
        }

        /**
         * 32 lowercase hex digits; fromString reads it back.
         */
        @Override
        public String toString() {
            char[] out = new char[LENGTH * 2];
            for (int i = 0; i < LENGTH; i++) {
                // The mask is needed because >> sign-extends a negative byte: for 0xA3 (-93), -93
                // >> 4 is -6, and -6 & 0xF is 10, giving 'a'; the low nibble is 3, so the pair is
                // "a3".
                out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[bytes[i] & 0xF];
            }
            return new String(out);
        }

        static byte[] parse(String hex) {
            if (hex == null || hex.length() != LENGTH * 2) {
                throw new KaleidoRuntimeException("Not a uid: " + hex);
            }
            byte[] out = new byte[LENGTH];
            for (int i = 0; i < LENGTH; i++) {
                // Each pair of hex digits parses to 0..255 and the cast wraps it, e.g. "ff" gives
                // 255 and then -1. Uppercase digits are accepted. A non-hex character makes
                // parseInt throw NumberFormatException, not KaleidoRuntimeException.
                out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return out;
        }
    }

    public static final class Dtuid extends Uid {
        public static final Dtuid nullOne = new Dtuid(new byte[LENGTH]);

        public Dtuid() {
            super();
        }

        public Dtuid(byte[] bytes) {
            super(bytes);
        }

        public static Dtuid fromBytes(byte[] bytes) {
            return new Dtuid(bytes);
        }

        /**
         * Accepts exactly what parse accepts, so toString followed by fromString gives an equal
         * Dtuid.
         */
        public static Dtuid fromString(String hex) {
            return new Dtuid(parse(hex));
        }
    }

    public static final class Cuid extends Uid {
        public Cuid() {
            super();
        }

        public Cuid(byte[] bytes) {
            super(bytes);
        }

        public static Cuid fromBytes(byte[] bytes) {
            return new Cuid(bytes);
        }
    }
}
