package com.naver.kaleido;

/**
 * Permission given to all users and to all logged-in users. The code keeps the all-users level in
 * the high bits and the login-users level in the low bits (0 none, 1 read, 3 read and write).
 */
public enum PublicPermission {
    ALL_NONE_LOGIN_NONE(0x00),
    ALL_NONE_LOGIN_READ(0x01),
    ALL_NONE_LOGIN_READ_WRITE(0x03),
    ALL_READ_LOGIN_READ(0x11),
    ALL_READ_LOGIN_READ_WRITE(0x13),
    ALL_READ_WRITE_LOGIN_READ_WRITE(0x33);

    private static final int READ = 0x1;
    private static final int WRITE = 0x2;
    private final byte code;

    PublicPermission(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }

    public static PublicPermission fromCode(byte code) {
        for (PublicPermission p : values()) {
            if (p.code == code) {
                return p;
            }
        }
        throw new KaleidoRuntimeException("Unknown public permission code " + code);
    }

    public boolean hasAllUsersReadPermission() {
        return ((code >> 4) & READ) != 0;
    }

    public boolean hasAllUsersWritePermission() {
        return ((code >> 4) & WRITE) != 0;
    }

    public boolean hasAllLoginUsersReadPermission() {
        return (code & READ) != 0;
    }

    public boolean hasAllLoginUsersWritePermission() {
        return (code & WRITE) != 0;
    }
}
