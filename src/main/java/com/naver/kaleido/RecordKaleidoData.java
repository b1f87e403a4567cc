/*
 * Holds one stored data type row with its snapshot and turns the raw columns into the state,
 * operation id and checkpoint objects used elsewhere.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivCheckPoint.CheckPoint;

/**
 * One row of the DataType table joined with its snapshot, as read from storage.
 */
class RecordKaleidoData {
    final int dataIntKey;
    final byte[] dtuid;
    final String key;
    final byte type;
    final byte[] typeSpec;
    final FullDataState state;
    final byte[] snapshot;
    final OperationId opId;
    final CheckPoint cp;
    final byte[] property;

    RecordKaleidoData(int dataIntKey, byte[] dtuid, String key, byte type, byte[] typeSpec, short epoch, long lamport,
                      int clientNum, int seq, int state, long cpLamport, int cpSeq, byte[] snapshot, byte[] property) {
        this.dataIntKey = dataIntKey;
        this.dtuid = dtuid;
        this.key = key;
        this.type = type;
        this.typeSpec = typeSpec;
        // The integer state column is mapped through FullDataState.fromCode.
        this.state = FullDataState.fromCode(state);
        this.snapshot = snapshot;
        // The epoch, lamport, client number and seq columns are combined into the id of the last
        // operation.
        this.opId = new OperationId(epoch, lamport, clientNum, seq);
        // The checkpoint keeps only a lamport and a seq.
        this.cp = new CheckPoint(cpLamport, cpSeq);
        this.property = property;
    }
}
