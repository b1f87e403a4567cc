package com.naver.kaleido;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holder of small conversions.
 */
class PrivTransform {

    public static class Transform {

        /**
         * The SHA-256 of the UTF-8 bytes, as 64 lowercase hex digits.
         */
        public static String sha256(String text) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Config.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : hash) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new KaleidoRuntimeException(e);
            }
        }

        /**
         * 1536 gives "1.5 KiB" (si false, units of 1024) or "1.5 kB" (si true, units of 1000).
         */
        public static String humanReadableByteCount(long bytes, boolean si) {
            int unit = si ? 1000 : 1024;
            if (bytes < unit) {
                return bytes + " B";
            }
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
    }
}
