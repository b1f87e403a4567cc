/*
 * Declares what a data object asks of its broker: renaming its key, client and owner identity,
 * syncing and rollback, and queuing local operations. It also covers storing operation queue
 * packs, reading queues from a sequence number, delivering and dropping operations, replay over an
 * operation history, snapshot reset, state updates and unloading.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivOpQueue.OpQueue;
import com.naver.kaleido.PrivOpQueuePack.OpQueuePack;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivUid.Dtuid;

import java.util.List;

/**
 *
 * Not for public use. Do not use this APIs directly.
 *
 */

interface DataBroker {
	boolean changeDataKey(String oldKey, String newKey);
	ClientId getClientId();
	Dtuid getOwner();
	void rollBack(KaleidoDataTypeImpl kaleidoData);
	void sync(KaleidoDataTypeImpl kaleidoData);
	<T extends KaleidoDataType> Replayer<T> getReplayer(KaleidoDataTypeImpl kaleidoData, List<Operation> opHist);
	void insertLocalOperation(KaleidoDataTypeImpl kaleidoData, Operation op);
	void storeOpQueuePack(KaleidoDataTypeImpl kaleidoData, OpQueuePack pack, boolean reset);
	OpQueue getOpQueueFromSeq(KaleidoDataTypeImpl kaleidoData, int seqStart);
	void deliverOperation(KaleidoDataTypeImpl kaleidoData, Operation op);
	void deleteNoOperation(KaleidoDataTypeImpl kaleidoData, Operation op);
	void resetToSnapshot(KaleidoDataTypeImpl kaleidoData, OpQueue queue);
	boolean syncable();
	void updateState(KaleidoDataTypeImpl kaleidoData);
	void unload(KaleidoDataTypeImpl kaleidoData);
}
