package com.naver.kaleido;

/**
 * What sending one request gave: the decoded reply (null on failure) and the result code.
 */
class RequestSendResult {
    final PrivProtocol.Request reply;
    final OnSync code;

    RequestSendResult(PrivProtocol.Request reply, OnSync code) {
        this.reply = reply;
        this.code = code;
    }
}
