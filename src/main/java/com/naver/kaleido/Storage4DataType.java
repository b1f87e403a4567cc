/*
 * Datatype persistence: rows with their snapshots, plus each datatype's operation history. That
 * history is read by local lamport, sequence or range, and is rewritten when a datatype is reset
 * to a snapshot.
 */
package com.naver.kaleido;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

interface Storage4DataType
{
	int insertDatatype(ClientId cid, PrivKaleidoData.KaleidoDataTypeImpl dataType);
	void updateDatatype(int dataIntKey, PrivKaleidoData.KaleidoDataTypeImpl datatype);
	/**
	 * Looked up by string key; the entry pairs an Integer with the record.
	 */
	AbstractMap.SimpleEntry<Integer, RecordKaleidoData> loadDatatype(ClientId cid, String dataKey);
	RecordKaleidoData getRawDataType(ClientId cid, int dataIntKey);
	Map<Integer, PrivKaleidoData.KaleidoDataTypeImpl> prefetchAllDatatypes(ClientId cid);
	PrivKaleidoData.KaleidoDataTypeImpl prefetchDatatype(ClientId cid, int dataIntKey);
	void deleteDatatype(ClientId cid, int dataIntKey, String name);

	/**
	 * Stores a batch of operations together with a checkpoint; reset asks for the existing history
	 * to be cleared first.
	 */
	void insertOpQueuePack(ClientId cid, int dataIntKey, PrivCheckPoint.CheckPoint cp, List<PrivOperations.Operation> operations, boolean reset);
	void insertRemoteOperation(ClientId cid, int dataIntKey, PrivOperations.Operation op);
	void insertLocalOperation(ClientId cid, int dataIntKey, PrivOperations.Operation op);
	void deleteNoOperation(ClientId cid, int dataIntKey, PrivOperations.Operation op);

	/**
	 * Reads pack operations of one datatype's history.
	 */
	List<PrivOperations.Operation> getOpQueuePackOpFromLocalLamport(ClientId cid, int dataIntKey, long lamport);
	void deleteOpQueuePackOperations(ClientId cid, int dataIntKey);
	List<PrivOperations.Operation> getOperationsFromLocalLamport(ClientId cid, int dataIntKey, long clientLamport);
	/**
	 * A sequence number read from the datatype's history.
	 */
	int getMaxSeq(ClientId cid, int dataIntKey);
	List<PrivOperations.Operation> getOperationsBetweenLocalLamports(ClientId cid, int dataIntKey, long fromLamport, long toLamport);
	List<PrivOperations.Operation> getAllOperations(ClientId cid, int dataIntKey);
	LinkedList<PrivOperations.Operation> getLocalOperationsFromSeq(ClientId cid, int dataIntKey, int seq);
	/**
	 * Rewrites the datatype and replaces its history with operations taken from the given queue.
	 */
	void resetToSnapshot(ClientId cid, int dataIntKey, PrivKaleidoData.KaleidoDataTypeImpl dataType, PrivOpQueue.OpQueue opq);
	void updateDatatypeOwner(ClientId cid, int dataIntKey);
}
