package com.naver.kaleido;

/**
 * The kind of credential; its name is sent in the X-KALEIDO-auth-type header.
 */
enum AuthType {
    NEOID,
    NAVER_COOKIE,
    NAVER_OAUTH,
    MASTER
}
