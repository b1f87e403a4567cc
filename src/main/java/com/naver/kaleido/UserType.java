package com.naver.kaleido;

/**
 * The kind of user that owns a client: ANONYMOUS users may only attach, MASTER users may do
 * anything.
 */
public enum UserType {
    ANONYMOUS,
    NORMAL,
    MASTER
}
