/*
 * Maps the negative error codes that the server sends for a data type to an enum that also carries
 * a readable message.
 */
package com.naver.kaleido;

/**
 * Holder of the errors the server reports for one data type (carried by an ErrorOperation).
 */
class PrivDataResult {

    public enum FullDataResult {
        ERR_NOT_EXIST(-1, "no data type exists for the key"),
        ERR_NOT_ATTACHED(-2, "the data type is not attached"),
        ERR_NOT_ATTACHED_NO_AUTHORTY(-3, "no authority to attach the data type"),
        ERR_CREATE_KEY_USED(-4, "the key is already used"),
        ERR_CREATE_DUPLICATE_DTUID(-5, "the dtuid is already used"),
        ERR_ATTACH_WRONG_TYPE(-6, "the data type has another type"),
        ERR_NO_AUTHORITY_TO_READ(-7, "no authority to read"),
        ERR_NO_AUTHORITY_TO_WRITE(-8, "no authority to write"),
        ERR_NO_AUTHORITY_TO_CREATE(-9, "no authority to create"),
        ERR_PROTOCOL_VIOLATION(-10, "protocol violation");

        private final int code;
        private final String message;

        FullDataResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Searches the ten values in turn. Any code not listed, including zero or a positive code,
         * comes back as ERR_PROTOCOL_VIOLATION rather than failing, so an unexpected reply still
         * yields a result. For example, fromNum(-4) gives ERR_CREATE_KEY_USED and fromNum(7) gives
         * ERR_PROTOCOL_VIOLATION.
         */
        public static FullDataResult fromNum(int code) {
            for (FullDataResult r : values()) {
                if (r.code == code) {
                    return r;
                }
            }
            return ERR_PROTOCOL_VIOLATION;
        }
    }
}
