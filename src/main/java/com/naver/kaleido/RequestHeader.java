package com.naver.kaleido;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The 12-byte header of every wire message: version, request number, client number and body
 * length, big-endian, in the order Request.toBytes writes them.
 */
class RequestHeader {
    static final int LENGTH = 12;

    short versionNum;
    short requestNum;
    int clientNum;
    int requestLen;

    RequestHeader(short versionNum, short requestNum, int clientNum, int requestLen) {
        this.versionNum = versionNum;
        this.requestNum = requestNum;
        this.clientNum = clientNum;
        this.requestLen = requestLen;
    }

    void copy(RequestHeader other) {
        this.versionNum = other.versionNum;
        this.requestNum = other.requestNum;
        this.clientNum = other.clientNum;
        this.requestLen = other.requestLen;
    }

    static RequestHeader decode(byte[] encoded) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoded, 0, LENGTH));
        return new RequestHeader(in.readShort(), in.readShort(), in.readInt(), in.readInt());
    }
}
