package com.naver.kaleido;

/**
 * Permission given to one user in a KaleidoAcl.
 */
public enum Permission {
    READ,
    READ_WRITE
}
