package com.naver.kaleido;

/**
 * The kinds of Kaleido data type.
 */
public enum DataType {
    INTCNT,
    REALCNT,
    VARIABLE,
    ARRAY
}
