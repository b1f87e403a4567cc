/*
 * Tracks every data type a client has attached, keeping fully loaded ones in one map and
 * prefetched ones (state and operations not yet restored) in another, with a third map from each
 * Dtuid to its user key and integer storage key. Data types enter through create or attach, or are
 * prefetched from storage and loaded lazily on their first getDatatype call, which restores stored
 * operations and replays saved op queue packs. Server responses arrive as OpQueuePack lists and
 * are applied under each data type's write lock, with error packs routed to handleError. As a
 * DataBroker it forwards each data type's persistence calls to storage by integer key and queues
 * data types on pushPullTask when they need syncing.
 */
package com.naver.kaleido;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.naver.kaleido.OnState.Code;
import com.naver.kaleido.PrivCheckPoint.CheckPoint;
import com.naver.kaleido.PrivDataFactory.DataFactory;
import com.naver.kaleido.PrivDataTypeSpec.FullDataTypeSpec;
import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivOpQueue.OpQueue;
import com.naver.kaleido.PrivOpQueuePack.OpQueuePack;
import com.naver.kaleido.PrivOperations.ErrorOperation;
import com.naver.kaleido.PrivOperations.OpQueuePackOperation;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivOperations.SnapshotOperation;
import com.naver.kaleido.PrivUid.Dtuid;

/**
 * Implements DataBroker, so each data type registered here routes its storage and sync requests
 * back through this manager.
 */
final class DataManager implements DataBroker {
	static final Logger log = LoggerFactory.getLogger(DataManager.class);
	
	private ClientId clientId;
	private Storage4DataType storage;
	/**
	 * Loaded data types, keyed by user key.
	 */
	private Map<String,KaleidoDataTypeImpl> datatypes;
	/**
	 * Data types read from storage by prefetchAllDatatypes or unload, keyed by user key;
	 * getDatatype moves one into datatypes on its first request.
	 */
	private Map<String,KaleidoDataTypeImpl> prefetch;
	/**
	 * Links each Dtuid to its user key and the integer key storage assigned; getStorageKey yields
	 * -1 when a Dtuid has no entry.
	 */
	private Map<Dtuid, SimpleEntry<String,Integer>> keyMapper;
	private PushPullTask pushPullTask;
	
	DataManager(
			ClientId clientId,
			Storage4DataType storage,
			PushPullTask pushPullTask) {
		this.clientId = clientId;
		this.storage = storage;
		this.datatypes = new ConcurrentHashMap<>();
		this.prefetch = new ConcurrentHashMap<>();
		this.keyMapper = new ConcurrentHashMap<>();
		this.pushPullTask = pushPullTask;
	}

	/**
	 * Only loaded data types are disconnected; prefetched ones are just dropped. The maps are
	 * nulled afterwards, so a later call that touches them throws NullPointerException.
	 */
	void destroy() {
		for(KaleidoDataTypeImpl datatype : datatypes.values()) {
			datatype.disconnect();
		}
		datatypes.clear();
		prefetch.clear();
		keyMapper.clear();
		datatypes = null;
		prefetch = null;
		keyMapper = null;
		pushPullTask = null;		
	}
	
	int sizeOfAttachedData() {
		return datatypes.size() + prefetch.size();
	}
	
	/**
	 * Only loaded data types get the new client id and have their storage owner rewritten;
	 * prefetched entries keep what storage holds.
	 */
	void updateClientId() {
		for(KaleidoDataTypeImpl kaleidoData : datatypes.values()) {
			kaleidoData.updateClientId(clientId);
			storage.updateDatatypeOwner(clientId, getStorageKey(kaleidoData.getDtuid()));
		}
	}


	/**
	 * Registering first means data.create() already sees this broker and a mapped storage key.
	 */
	void createKaleidoData(KaleidoDataTypeImpl data) {
		registerKaleidoData(data);
		data.create();
	}
	
	/**
	 * Queues the data type so the next push/pull sends the attach to the server.
	 */
	void attachKaleidoData(KaleidoDataTypeImpl data) {
		registerKaleidoData(data);	
		sync(data);
	}
	
	/**
	 * The storage key is mapped under the current Dtuid; that entry is moved later if the server
	 * assigns a Dtuid (attach bit) or reports a duplicate Dtuid.
	 */
	void registerKaleidoData(KaleidoDataTypeImpl data) {
		data.setDataBroker(this);
		int dataIntKey = storage.insertDatatype(clientId, data);
		keyMapper.put(data.getDtuid(), new SimpleEntry<>(data.getKey(),dataIntKey));
		datatypes.put(data.getKey(),data);		
	}
		
	/**
	 * Throws if the key is in neither map; otherwise drops it from all three maps without touching
	 * storage.
	 */
	void unregisterKaleidoData(KaleidoDataTypeImpl datatype) {
		String key = datatype.getKey();
		if(datatypes.get(key) == null && prefetch.get(key) == null) {
			throw new KaleidoRuntimeException("There is no such data type '"+key+"'");
		} else {
			keyMapper.remove(datatype.getDtuid());
			prefetch.remove(key); 	
			datatypes.remove(key); 	
			log.info("{}KaleidoDataType {} has been unregistered from DataManager", 
					headL(), key);
		}
	}
	
	/**
	 * Builds a log prefix from the client number offset by Integer.MIN_VALUE; with no clientId it
	 * reads "C#0".
	 */
	String headL() {
		long client = (clientId != null ? clientId.getNum() : Integer.MIN_VALUE) - Integer.MIN_VALUE;
		return "|C#"+client+"|[]| ";
	}

	String headL(Dtuid dtuid) {
		long client = (clientId != null ? clientId.getNum() : Integer.MIN_VALUE) - Integer.MIN_VALUE;
		return "|C#"+client+"|"+"["+dtuid.toString()+"]| ";
	}

	/**
	 * Lists only loaded data types, not prefetched ones.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(datatypes.size()).append(" attached Datatypes : {");
		for (String key: datatypes.keySet()) {
			builder.append(key).append(" ");
		}
		builder.append("}]");
		return builder.toString();
	}

	boolean contains(String key) {
		return datatypes.containsKey(key) || prefetch.containsKey(key);
	}
	
	/**
	 * Returns null when the key is unknown. A loaded data type only has its spec checked. A
	 * prefetched one is, under its write lock, given the stored state, snapshot and opId, then
	 * loadDatatype replays operations and moves it into datatypes.
	 */
	KaleidoDataTypeImpl getDatatype(String key, DataType type, FullDataTypeSpec typeSpec,
			DataHandler<? extends KaleidoDataType> handler) {
		KaleidoDataTypeImpl impl = null;
		KaleidoDataTypeImpl data = datatypes.get(key);
		if(data == null) {
			data = prefetch.get(key);
			if(data == null) {
				return impl;
			}

			try {
				data.writeLock();
				
				checkAndSetTypeSpec(data,type,typeSpec);
				
				int dataIntKey = getStorageKey(data.getDtuid());
				// A Dtuid missing from keyMapper gives -1, and null is returned; the finally block
				// still releases the lock.
				if(dataIntKey < 0) return impl;
				RecordKaleidoData r = storage.getRawDataType(clientId, dataIntKey);
				data.setFullState(r.state);
				data.setSnapshot(r.snapshot);
				data.setOpId(r.opId);

				loadDatatype(dataIntKey,data,handler);			
			} finally {
				data.writeUnlock();
			}
			
		} else {
			checkTypeSpec(data,type,typeSpec);
		}
		
		impl = data;
		return impl;
	}
	
	/**
	 * Compares specs only when the caller's type matches the stored type, so a null or different
	 * type passes. An unequal but equivalent spec replaces the stored one; a null or
	 * non-equivalent spec throws.
	 */
	private void checkAndSetTypeSpec(KaleidoDataTypeImpl data, DataType type, FullDataTypeSpec typeSpec) {
		if( type != null && data.getType() == type) {
			if(typeSpec == null || ! data.getFullTypeSpec().equals(typeSpec) ) {
				if(typeSpec != null && data.getFullTypeSpec().equivalent(typeSpec)) {
					data.setFullTypeSpec(typeSpec);
				} else {
					throw new KaleidoRuntimeException(type.name() + typeSpec + " \"" + data.getKey()
							+ "\"  has been already attached with a different type: "
							+ data.getType().name() + data.getFullTypeSpec().toString());
				}
			}
		}
	}
	
	/**
	 * Stricter than checkAndSetTypeSpec: an already loaded data type must have an exactly equal
	 * spec, and equivalence is not enough.
	 */
	private void checkTypeSpec(KaleidoDataTypeImpl data, DataType type, FullDataTypeSpec typeSpec) {
		if (type != null && data.getType() == type) {
			if (typeSpec == null || !data.getFullTypeSpec().equals(typeSpec)) {
				throw new KaleidoRuntimeException(type.name() + typeSpec + " \"" + data.getKey()
						+ "\"  has been already attached with a different type: " + data.getType().name()
						+ data.getFullTypeSpec().toString());
			}
		}
	}

	/**
	 * Uses only the checkpoints of pushed packs: an empty pack key is resolved through the Dtuid,
	 * unknown data types are skipped, and a data type is queued for a pull when its lamport is
	 * behind. For example, local 5 against remote 7 queues it; equal lamports do nothing.
	 */
	void applyServerPushOnly(List<OpQueuePack> packs) {
		for(OpQueuePack opqp : packs) {
			String key;
			if(opqp.getKey().equals(""))
				key = getDatatypeKey(opqp.getDtuid());
			else
				key = opqp.getKey();
			
			if(key == null) {
				log.info("{}There is no data type whose Dtuid is {} during applyServerPushOnly", headL(opqp.getDtuid()), opqp.getDtuid());
				continue;
			}
			KaleidoDataTypeImpl datatype = datatypes.get(key);
			if(datatype == null) datatype = prefetch.get(key);
			if(datatype == null) continue;
			CheckPoint localCp = datatype.getCheckPoint();
			CheckPoint remoteCp = opqp.getCheckPoint();
			
			if(localCp.getLamport() < remoteCp.getLamport()) {
				pushPullTask.addUpdatedDatatype(datatype);
				log.info("{}needs to update data type {} : {} < {}", headL(opqp.getDtuid()), key, localCp, remoteCp);
			}
		}
	}

	/**
	 * Synchronized so two pack lists are never applied interleaved. A data type found only in
	 * prefetch is applied with isLoaded false.
	 */
	synchronized void applyOpQueuePackList(List<OpQueuePack> packs) {
		for(OpQueuePack pack : packs) {
			boolean isLoaded = true;
			
			String key = pack.getKey();

			if(key.equals("")) key = getDatatypeKey(pack.getDtuid());
			
			if(key == null) {
				log.error("{}There is no data type whose Dtuid is {} during applyOpQueuePackList", headL(pack.getDtuid()), pack.getDtuid());				
				continue;
			}
			
			KaleidoDataTypeImpl datatype = datatypes.get(key);
			if(datatype == null) {
				datatype = prefetch.get(key);
				if(datatype == null) {
					log.error("{}There is no data type whose name is {} during applyOpQueuePackList", headL(pack.getDtuid()), pack.getKey());				
					continue;
				}
				isLoaded = false;
			}

			applyOpQueuePackWithLock(datatype, pack, isLoaded);
		}
	}

	/**
	 * The write lock covers the whole apply, and the finally block releases it even when
	 * applyOpQueuePack throws.
	 */
	boolean applyOpQueuePackWithLock(KaleidoDataTypeImpl datatype, OpQueuePack pack, boolean isLoaded) {
		try {
			datatype.writeLock();
			return applyOpQueuePack(datatype,pack,isLoaded);	
		} finally {
			datatype.writeUnlock();
		}
	}
	
	boolean applyOpQueuePack(KaleidoDataTypeImpl datatype, OpQueuePack pack, boolean isLoaded) {
		boolean applied = false;
		try {	
			// A data type passed as not loaded but no longer in prefetch, for example moved into
			// datatypes after the caller looked it up, is applied as loaded.
			if(!isLoaded && !prefetch.containsKey(datatype.getKey()))
				isLoaded = true;
			
			log.info("{}applies CP:{} , {}",headL(datatype.getDtuid()), datatype.getCheckPoint(), pack);
			
			if(pack.hasErrorBit()) {
				handleError(datatype,pack);
			} else {
				if(pack.hasAttachBit()) {
					// An op queue pack with attach bit carries the Dtuid given by the server
					SimpleEntry<String, Integer> e = keyMapper.remove(datatype.getDtuid());
					datatype.setDtuid(pack.getDtuid());
					keyMapper.put(datatype.getDtuid(), e);
				}
				
				// A prefetched data type has no restored in-memory state, so it takes the
				// prefetched variant of apply.
				if(isLoaded)
					datatype.applyOpQueuePack(pack);
				else
					datatype.applyOpQueuePackWhenPrefetched(pack);
				
				applied = true;
			}
		} catch(SQLiteLoggerException e) {
			log.error("{}fails to store remote operations", headL(datatype.getDtuid()));
			rollBack(datatype);
			datatype.invokeDataHandlerForErrorDiskFull();
		}
		
		return applied;
	}

	Set<String> getKeySetOfAttachedDataTypes() {
		// Returns a copy, so changes by the caller leave both maps untouched.
		HashSet<String> keySet = new HashSet<>(datatypes.keySet());
		keySet.addAll(prefetch.keySet());
		return keySet;
	}

	/**
	 * A data type that fails to load, or is MEMORY_ONLY after restoring, is missing from the
	 * returned map.
	 */
	Map<String, KaleidoDataType> getAndLoadAllDataTypes() {
		loadAllPrefetchedDataTypes();
		Map<String, KaleidoDataType> map = new HashMap<>();
		for (Entry<String, KaleidoDataTypeImpl> e: datatypes.entrySet()) {
			map.put(e.getKey(), e.getValue());
		} 
		return map;
	}

	private void loadAllPrefetchedDataTypes() {
		// getDatatype removes entries from prefetch during this loop; ConcurrentHashMap iteration
		// tolerates that without throwing.
		for (String key: prefetch.keySet()) {
			KaleidoDataTypeImpl impl = prefetch.get(key);
			getDatatype(key, impl.getType(), impl.getFullTypeSpec(), null);
		}
	}

	@Override
	public void storeOpQueuePack(KaleidoDataTypeImpl dataType, OpQueuePack opqp, boolean reset) {
		// The storage key comes from the pack's Dtuid, not the data type's.
		int dataIntKey = getStorageKey(opqp.getDtuid());
		storage.insertOpQueuePack(
				clientId,
				dataIntKey,
				opqp.getCheckPoint(),
				opqp.getOperations(), reset);
		log.info("{}succeed to store {} remote operations", headL(dataType.getDtuid()), opqp.getOperations().size());
	}

	// Restores the data type to its stored state; on failure it is disabled and unloaded
	@Override
	public void rollBack(KaleidoDataTypeImpl targetDatatype) {
		// The record is reloaded by user key, and operations after the stored opId's lamport are
		// replayed with restore(ops, false). Any exception sends the data type to MEMORY_ONLY,
		// detaches its broker and unloads it.
		try {
			SimpleEntry<Integer, RecordKaleidoData> e = storage.loadDatatype(clientId, targetDatatype.getKey());
			RecordKaleidoData record = e.getValue();
			targetDatatype.setOpId(record.opId);
			targetDatatype.setCheckPoint(record.cp);
			targetDatatype.setFullState(record.state);
			targetDatatype.setSnapshot(record.snapshot);
			targetDatatype.setProperty(record.property);

			List<Operation> ops = storage.getOperationsFromLocalLamport(clientId, e.getKey(), record.opId.getLamport());
			targetDatatype.restore(ops, false);
		} catch(Exception e) {
			targetDatatype.setFullState(FullDataState.MEMORY_ONLY);
			targetDatatype.setDataBroker(null);
			unload(targetDatatype);

			log.error("{}fails to roll back: the data type is disabled", 
					headL(targetDatatype.getDtuid()));
		}		
	}
	
	private String getDatatypeKey(Dtuid dtuid) {
		SimpleEntry<String,Integer> e = keyMapper.get(dtuid);
		return e == null ? null : e.getKey();
	}
	
	private int getStorageKey(Dtuid dtuid) {
		SimpleEntry<String,Integer> e = keyMapper.get(dtuid);
		return e == null ? -1 : e.getValue();
	}

	/**
	 * The pack's first operation is the ErrorOperation. Most cases end by reporting an OnState to
	 * the handler. ERR_NOT_ATTACHED throws instead, and ERR_CREATE_DUPLICATE_DTUID returns
	 * silently after re-keying.
	 */
	private void handleError(KaleidoDataTypeImpl datatype, OpQueuePack opQueuePack) {
		ErrorOperation errorOp = (ErrorOperation)opQueuePack.getOpQueue().poll();
		OnState<? extends KaleidoDataType> result = null;
		switch(errorOp.getResult()) {
		case ERR_NOT_EXIST:
			// Distinguishes a failed attach from a data type that was attached and has since
			// disappeared on the server.
			if(datatype.getFullState() == FullDataState.ATTACHING) {
				result = OnState.create(datatype, Code.ERR_ATTACH_FAIL,
						"no data type exists for the specified key.", datatype.getClass());
			} else {
				result = OnState.create(datatype,Code.ERR_DELETED_UNTRACEABLY,datatype.getClass());
			}
			datatype.updateFullState(FullDataState.MEMORY_ONLY);
			break;
		case ERR_NOT_ATTACHED:
			datatype.updateFullState(FullDataState.MEMORY_ONLY);
			throw new KaleidoRuntimeException("it is failed to attach data type due to the protocol violation");
		case ERR_NOT_ATTACHED_NO_AUTHORTY:
			datatype.updateFullState(FullDataState.MEMORY_ONLY);
			result = OnState.create(datatype, Code.ERR_ATTACH_FAIL,
					"the client has no authority to attach the data type.", datatype.getClass());
			break;
		case ERR_CREATE_KEY_USED:
			// Key conflict: the data type leaves the push queue but keeps its state.
			pushPullTask.removeDatatypes(datatype);
			result = OnState.create(datatype,Code.ERR_CREATE_KEY_CONFLICT,datatype.getClass());
			break;
		case ERR_CREATE_DUPLICATE_DTUID:
			SimpleEntry<String, Integer> keys = keyMapper.remove(datatype.getDtuid());
			// keyMapper is re-keyed before getStorageKey runs, because that lookup uses the new
			// Dtuid.
			datatype.setDtuid(new Dtuid());
			keyMapper.put(datatype.getDtuid(), keys);
			storage.updateDatatype(getStorageKey(datatype.getDtuid()), datatype);
			pushPullTask.addUpdatedDatatype(datatype);
			// resend the data type with its new Dtuid
			return;
		case ERR_ATTACH_WRONG_TYPE:
			datatype.updateFullState(FullDataState.MEMORY_ONLY);
			result = OnState.create(datatype,Code.ERR_ATTACH_FAIL,
					"incorrect type is specified in the attach methods.", datatype.getClass());
			break;
		case ERR_NO_AUTHORITY_TO_READ:
			// The second operation is a SnapshotOperation carrying the updated property.
			SnapshotOperation sop = (SnapshotOperation)opQueuePack.getOpQueue().poll();
			datatype.setProperty(sop.getProperty());			
			datatype.updateFullState(FullDataState.MEMORY_ONLY);	
			result = OnState.create(datatype,Code.ERR_AUTHORITY_CHANGED,
					"it is no more allowed to read the data type.",datatype.getClass());
			break;
		case ERR_NO_AUTHORITY_TO_WRITE:
			result = doNoAuthorityToWrite(opQueuePack, datatype);
			break;
		case ERR_NO_AUTHORITY_TO_CREATE:
			datatype.updateFullState(FullDataState.MEMORY_ONLY);	
			result = OnState.create(datatype,Code.ERR_AUTHORITY_CHANGED,
					"you do not have any authorities to create",datatype.getClass());
			break;
		case ERR_PROTOCOL_VIOLATION:
			datatype.updateFullState(FullDataState.MEMORY_ONLY);
			result = OnState.create(datatype, Code.ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION,
					"protocol violation with unknown error", datatype.getClass());
			log.error("{}occurred ERR_PROTOCOL_VIOLATION", headL(datatype.getDtuid()));
			break;
		}	
		if(result != null) datatype.callDataHandlerForStateChanged(result);
	}

	/**
	 * The clone is taken before the reset, so the handler receives the pre-revert state marked
	 * MEMORY_ONLY while the live data type resets to the server snapshot. A detach bit re-queues
	 * it, and a delete bit makes it MEMORY_ONLY.
	 */
	OnState<? extends KaleidoDataType> doNoAuthorityToWrite(OpQueuePack opQueuePack, 
			KaleidoDataTypeImpl datatype) {
		// Reverts a 'current state' to the 'server state'.
		KaleidoDataTypeImpl clone = DataFactory.clone(datatype);
		clone.setFullState(FullDataState.MEMORY_ONLY);
		datatype.resetToSnapshot(opQueuePack);

		if(opQueuePack.hasDetachBit())
			pushPullTask.addUpdatedDatatype(datatype);

		if(opQueuePack.hasDeleteBit()) {
			datatype.updateFullState(FullDataState.MEMORY_ONLY);
		}
		return OnState.create(clone,
				OnState.Code.ERR_AUTHORITY_CHANGED,
				"it is not allowed to modify the data type, and some local operations are ignored",
				clone.getClass());
	}

	/**
	 * Reads every stored data type into prefetch. One whose checkpoint seq is below the highest
	 * stored seq still has unsent operations and is queued; for example, seq 10 against maxSeq 12
	 * is queued.
	 */
	void prefetchAllDatatypes() {
		Map<Integer, KaleidoDataTypeImpl> map = storage.prefetchAllDatatypes(clientId);
		for(Entry<Integer,KaleidoDataTypeImpl> e : map.entrySet()) {
			int dataIntKey = e.getKey();
			KaleidoDataTypeImpl datatype = e.getValue();
			datatype.setDataBroker(this);
			
			int maxSeq = storage.getMaxSeq(clientId, dataIntKey);
			if(datatype.getCheckPoint().getSeq() < maxSeq) {
				pushPullTask.addUpdatedDatatype(datatype);
			}
			keyMapper.put(datatype.getDtuid(), new SimpleEntry<>(datatype.getKey(), dataIntKey));
			prefetch.put(datatype.getKey(), datatype);
		}
	}
	
	/**
	 * Restores local operations after the data type's lamport, then replays saved op queue packs.
	 * On failure the data type is disabled and unloaded and null is returned. On success, unless
	 * it is MEMORY_ONLY, it moves from prefetch to datatypes and is queued if its checkpoint seq
	 * is behind its seq.
	 */
	private KaleidoDataTypeImpl loadDatatype(int dataIntKey, KaleidoDataTypeImpl datatype,
			DataHandler<? extends KaleidoDataType> handler) {
		datatype.setDataBroker(this);
		datatype.setDataHandler(handler);
		List<Operation> opList = storage.getOperationsFromLocalLamport(clientId, dataIntKey, datatype.getLamport());		
		datatype.restore(opList, true);

		//Do operations in OpQueuePackOperation if exists
		if(applyOpQueuePackOperations(dataIntKey, datatype) == false) {
			log.error("{}fails to load datatype \"{}\"", headL(datatype.getDtuid()), datatype.getKey());			
			datatype.setFullState(FullDataState.MEMORY_ONLY);
			datatype.setDataBroker(null);
			unload(datatype);
			datatype = null;
		} else {
			if(datatype.getState() != DataTypeState.MEMORY_ONLY) {
				if(datatype.getCheckPoint().getSeq() < datatype.getSeq()) {
					pushPullTask.addUpdatedDatatype(datatype);
				}
				
				keyMapper.put(datatype.getDtuid(), new SimpleEntry<>(datatype.getKey(), dataIntKey));
				datatypes.put(datatype.getKey(), datatype);
				prefetch.remove(datatype.getKey());
			}
		}
		return datatype;
	}

	/**
	 * Each saved pack first sets the checkpoint and state it was saved with, then is applied as
	 * loaded. The first failure returns false and leaves the saved packs in storage. The saved
	 * packs are deleted only after all succeed; an empty list still deletes and returns true, and
	 * a failed delete returns false.
	 */
	private boolean applyOpQueuePackOperations(int dataIntKey, KaleidoDataTypeImpl datatype) {
		boolean applied = false;
		List<Operation> opqpList = storage.getOpQueuePackOpFromLocalLamport(clientId, dataIntKey, datatype.getLamport());
		for(Operation op : opqpList)  {
			OpQueuePackOperation opqpOp = (OpQueuePackOperation)op;
			
			// The local lamport is logged negated.
			log.info("{}applies OpQueuePackOperation: ({}) {}", headL(datatype.getDtuid()), -op.getLocalLamport(), op);	

			// Set updated CheckPoint in OpQueuePackOperation
			datatype.setCheckPoint(opqpOp.getCheckPoint());
			datatype.setFullState(opqpOp.getFullDataState());
			
			if(applyOpQueuePack(datatype,opqpOp.getOpQueuePack(),true) == false) {
				return applied;
			} 
				
		}
		try {
			storage.deleteOpQueuePackOperations(clientId, dataIntKey);
			applied = true;
		} catch (SQLiteLoggerException e) {}

		return applied;
	}

	@Override
	public void deleteNoOperation(KaleidoDataTypeImpl dataType, Operation op) {
		Integer dataIntKey = getStorageKey(dataType.getDtuid());
		storage.deleteNoOperation(clientId, dataIntKey, op);
	}
	
	@Override
	public void insertLocalOperation(KaleidoDataTypeImpl dataType, Operation op) {
		Integer dataIntKey = getStorageKey(dataType.getDtuid());
		storage.insertLocalOperation(clientId, dataIntKey, op);
	}

	/**
	 * An unmapped data type is removed from the push queue. Otherwise it is queued only when the
	 * operation's seq is beyond its checkpoint seq.
	 */
	@Override
	public void deliverOperation(KaleidoDataTypeImpl datatype, Operation op) {
		int dataIntKey = getStorageKey(datatype.getDtuid());
		if(dataIntKey < 0) {
			pushPullTask.removeDatatypes(datatype);
		} else if (op.getSeq() > datatype.getCheckPoint().getSeq()){
			pushPullTask.addUpdatedDatatype(datatype);
		}
	}

	@Override
	public void sync(KaleidoDataTypeImpl data) {
		pushPullTask.addUpdatedDatatype(data);
	}

	@Override
	public <T extends KaleidoDataType> Replayer<T> getReplayer(KaleidoDataTypeImpl datatype, List<Operation> opList) {
		Integer dataIntKey = getStorageKey(datatype.getDtuid());
		Replayer<T> replayer;
		if(opList == null) {
			replayer = new ReplayerImpl<T>(storage,clientId,dataIntKey);
		} else {
			replayer = new ReplayerImpl<T>(storage,clientId,dataIntKey,opList);
		}
		return replayer;
	}

	@Override
	public OpQueue getOpQueueFromSeq(KaleidoDataTypeImpl datatype, int seq) {
		Integer dataIntKey = getStorageKey(datatype.getDtuid());
		LinkedList<Operation> list = storage.getLocalOperationsFromSeq(clientId, dataIntKey, seq);		
		return new OpQueue(list);		
	}

	@Override
	public void resetToSnapshot(KaleidoDataTypeImpl datatype, OpQueue saveQ) {
		storage.resetToSnapshot(clientId, this.getStorageKey(datatype.getDtuid()), datatype, saveQ);
	}

	@Override
	public Dtuid getOwner() {
		return clientId.getOwner();
	}

	@Override
	public boolean syncable() {
		return true;
	}

	@Override
	public ClientId getClientId() {
		return clientId;
	}

	@Override
	public void unload(KaleidoDataTypeImpl data) {
		String key = data.getKey();
		datatypes.remove(key); 

		KaleidoDataTypeImpl prefetchedData = storage.prefetchDatatype(
				clientId, getStorageKey(data.getDtuid()));
		prefetchedData.setDataBroker(this);
		prefetch.put(key, prefetchedData);

		if(pushPullTask.contains(data)) {
			pushPullTask.removeDatatypes(data);
			pushPullTask.addUpdatedDatatype(prefetchedData);
		}
	}

	@Override
	public void updateState(KaleidoDataTypeImpl datatype) {
		if(datatype.getFullState() == FullDataState.MEMORY_ONLY) {
			storage.deleteDatatype(clientId, getStorageKey(datatype.getDtuid()), datatype.getKey());
			unregisterKaleidoData(datatype);
			datatype.setDataBroker(null);
		} else {
			if(datatypes.containsKey(datatype.getKey())) {
				storage.updateDatatype(this.getStorageKey(datatype.getDtuid()),datatype);
			} else if(prefetch.containsKey(datatype.getKey())) {
				; // do nothing
			}
			
			if(datatype.getFullState() == FullDataState.LOCALLY_STORED) {
				pushPullTask.addUpdatedDatatype(datatype);
			}
		}
	}

	@Override
	public boolean changeDataKey(String oldKey, String newKey) {
		boolean changed;
		if(!datatypes.containsKey(newKey) && datatypes.containsKey(oldKey)) {
			KaleidoDataTypeImpl datatype = datatypes.remove(oldKey);
			SimpleEntry<String, Integer> e = keyMapper.get(datatype.getDtuid());
			datatypes.put(newKey, datatype);
			keyMapper.put(datatype.getDtuid(), new SimpleEntry<>(newKey, e.getValue()));
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}
	
}
