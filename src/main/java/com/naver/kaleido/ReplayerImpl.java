/*
 * Rebuilds past states of one stored data type. Each replay makes a fresh in-memory copy from the
 * stored row and applies the stored history from the start until an operation passes the local
 * lamport of the chosen change. With a change list, the indices pick among those changes, but all
 * earlier history is still applied. Storage is read again on every call.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivOperations.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays the stored history of one data type from its CreateOperation on a fresh copy.
 */
class ReplayerImpl<T extends KaleidoDataType> implements Replayer<T> {
    private final Storage4DataType storage;
    private final ClientId cid;
    private final Integer dataIntKey;
    private final List<Operation> changes;

    ReplayerImpl(Storage4DataType storage, ClientId cid, Integer dataIntKey) {
        this(storage, cid, dataIntKey, null);
    }

    ReplayerImpl(Storage4DataType storage, ClientId cid, Integer dataIntKey, List<Operation> changes) {
        this.storage = storage;
        this.cid = cid;
        this.dataIntKey = dataIntKey;
        // A copy, so later changes to the caller's list leave size and indices unchanged.
        this.changes = changes == null ? null : new ArrayList<>(changes);
    }

    private List<Operation> history() {
        // Stored OpQueuePacks have negative local lamports and are left out.
        return storage.getOperationsBetweenLocalLamports(cid, dataIntKey, 0, Long.MAX_VALUE);
    }

    @Override
    public int size() {
        // Without a change list, size queries storage each time.
        return changes != null ? changes.size() : history().size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T replay(int index) {
        List<Operation> all = history();
        // An index outside 0..size()-1 throws IndexOutOfBoundsException from get. With changes at
        // lamports 5 and 8, index 1 gives upTo 8, and every stored operation up to lamport 8 is
        // applied, including ones not in the list.
        long upTo = (changes != null ? changes : all).get(index).getLocalLamport();
        RecordKaleidoData r = storage.getRawDataType(cid, dataIntKey);
        // Starts from lamport 0, the initial seq, MEMORY_ONLY and no snapshot, keeping only the
        // stored epoch, identity and property, so the copy is empty, detached, and built only from
        // replayed operations.
        KaleidoDataTypeImpl data = PrivDataFactory.DataFactory.create(cid.getNum(), r.dtuid, r.key, r.type,
                r.typeSpec, r.opId.getEpoch(), 0, OperationId.SEQ_INIT_VALUE, FullDataState.MEMORY_ONLY.getCode(),
                0, OperationId.SEQ_INIT_VALUE, null, r.property);
        for (Operation op : all) {
            // Stops at the first operation past the target instead of skipping it and going on.
            if (op.getLocalLamport() > upTo) {
                break;
            }
            data.replay(op);
        }
        return (T) data;
    }
}
