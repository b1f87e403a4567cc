/*
 * Keeps one replicated data object's local state in step with a server through a broker, and is
 * meant to be subclassed per data type. Local changes go through execute under the write lock:
 * each operation is stamped, applied locally, stored and buffered by the broker, then delivered.
 * Server replies arrive as OpQueuePacks and pass through OpQueuePackApplier, which moves the
 * checkpoint, drops operations already seen, replays the rest and advances the FullDataState.
 * Replays record the last own sequence in opId so repeats are skipped. Handler callbacks are
 * batched in HandlerCaller and run later as one task on FixedExecutorService.
 */
package com.naver.kaleido;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.naver.kaleido.PrivCheckPoint.CheckPoint;
import com.naver.kaleido.PrivDataProperty.DataProperty;
import com.naver.kaleido.PrivDataType.FullDataType;
import com.naver.kaleido.PrivDataTypeSpec.FullDataTypeSpec;
import com.naver.kaleido.PrivOpQueue.OpQueue;
import com.naver.kaleido.PrivOpQueuePack.OpQueuePack;
import com.naver.kaleido.PrivOperationType.OperationType;
import com.naver.kaleido.PrivOperations.DeleteOperation;
import com.naver.kaleido.PrivOperations.OpQueuePackOperation;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivOperations.PropertyOperation;
import com.naver.kaleido.PrivOperations.SnapshotOperation;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Dtuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PrivKaleidoData {

  /**
   * Subclasses supply the snapshot, native-object and unload logic. The checkpoint, opId, state
   * and local buffer here are shared by execute, replay and pack application, so they must be
   * changed only while holding the write lock.
   */
  public abstract static class KaleidoDataTypeImpl implements KaleidoDataType {

    final static Logger log = LoggerFactory.getLogger(KaleidoDataTypeImpl.class);
    /**
     * Sentinel returned when an operation was refused or failed. Callers test it by identity, so
     * null stays free to be a real result.
     */
    static final Object NO_OP = new Object();

    private DataBroker broker;
    protected OperationHandler opHandler;

    private PrivUid.Dtuid dtuid;
    private String key;
    private PrivDataType.FullDataType type;
    private PrivDataTypeSpec.FullDataTypeSpec typeSpec;

    private FullDataState state;
    private OperationId opId;
    private CheckPoint checkPoint;
    /**
     * Own operations newer than the checkpoint that the server has not yet confirmed.
     * createOpQueuePack reads this buffer first and falls back to broker storage when it cannot
     * supply a queue.
     */
    private OpQueue localOpBuffer;
    /**
     * Last code reported to the data handler. HandlerCaller sets it just before the callback runs,
     * and changeConflictKey depends on it.
     */
    private OnState.Code resultCode;
    private DataProperty prop;

    /**
     * Both locks come from the same ReentrantReadWriteLock built in the constructor, so readers in
     * createOpQueuePack are shut out while execute or replay writes.
     */
    final ReentrantReadWriteLock.ReadLock readLock;
    final ReentrantReadWriteLock.WriteLock writeLock;

    KaleidoDataTypeImpl(Dtuid id, String key, FullDataType type, FullDataTypeSpec typeSpec, int clientNum, DataProperty prop) {
      this.dtuid = id;
      this.key = key;
      this.type = type;
      this.typeSpec = typeSpec;

      // A new object starts as LOCALLY_STORED, a state that checkStateForExecute accepts for both
      // ordinary and delete operations.
      this.state = FullDataState.LOCALLY_STORED;
      this.opId = new OperationId();
      this.opId.setClientNum(clientNum);

      this.checkPoint = new CheckPoint();
      this.localOpBuffer = new OpQueue(Config.Kaleido.getMaxLocalBuffer().intValue());
      this.resultCode = null;

      this.prop = prop;

      ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
      this.readLock = lock.readLock();
      this.writeLock = lock.writeLock();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // static helper methods
    // ////////////////////////////////////////////////////////////////////////////////////////////
    static DataProperty createDataProperty(KaleidoClientImpl client, KaleidoAcl acl){
      // When no ACL is given, the client's default ACL is used. Either way the owner is
      // overwritten with the client's own owner.
      DataProperty dataProperty = null;

      KaleidoAcl kaleidoAcl = (acl == null) ? client.getDefaultAcl() : acl;
      dataProperty = kaleidoAcl.toDataProperty();
      dataProperty.setOwner(client.getClientId().getOwner());
      return dataProperty;
    }
    /**
     * Refuses a create for a missing client, a null or empty key, a key at or past the configured
     * maximum length, a key the client already holds, or an anonymous owner. The checks run in
     * that order and the first failure throws.
     */
    static void checkCreate(KaleidoClientImpl kaleido, String key){
      if (kaleido == null) {
        throw new KaleidoRuntimeException("Kaleido client is not valid");
      } else
      if (key == null || key.length() <= 0 || key.length() >= Config.getMaxDataKeyLength()) {
        throw new KaleidoRuntimeException("The length of the KaleidoDataType key should be between 0 and 256");
      } else
      if (kaleido.contains(key)) {
        throw new KaleidoRuntimeException("KaleidoDataType \"" + key + "\" has already been attached");
      } else
      if (kaleido.getAuthentication().getOwnerType().equals(UserType.ANONYMOUS)) {
        throw new KaleidoRuntimeException("Anonymous can not create a data type.");
      }
    }
    /**
     * Returns the instance the client already holds for this key, or null when there is none. The
     * caller then builds a new object. Anonymous owners are refused only when createIfNotExists is
     * set.
     */
    @SuppressWarnings("unchecked")
    static <T extends KaleidoDataTypeImpl> T checkAttach(KaleidoClientImpl kaleido, String key, DataType type, FullDataTypeSpec typeSpec, DataHandler<? extends KaleidoDataType> handler, boolean createIfNotExists){
      if (kaleido == null) {
        throw new KaleidoRuntimeException("Kaleido client is not valid");
      } else
      if (key.length() < 1) {
        throw new KaleidoRuntimeException("The KaleidoDataType key must contain at least one character.");
      } else
      if (createIfNotExists && kaleido.getAuthentication().getOwnerType().equals(UserType.ANONYMOUS)) {
        throw new KaleidoRuntimeException("Anonymous can not use attachOrCreate.");
      } else
      if (kaleido.contains(key)) {
        return (T) kaleido.doGetDataType(key, type, typeSpec, handler);
      } else {
        return null;
      }
    }
    static void createCommon(KaleidoClientImpl kaleido, KaleidoDataTypeImpl datatype, DataHandler<? extends KaleidoDataType> dataHandler){
      datatype.setDataHandler(dataHandler);
      kaleido.createKaleidoData(datatype);
    }
    /**
     * The state is set before the object is registered, so the client sees ATTACHING or
     * ATTACHING_OR_CREATING. With createIfNotExists, a CreateOperation runs next, which
     * checkStateForExecute allows in ATTACHING_OR_CREATING. The state is then reasserted through
     * updateFullState so a set broker is told.
     */
    static void attachCommon(KaleidoClientImpl kaleido, KaleidoDataTypeImpl datatype, boolean createIfNotExists, DataHandler<? extends KaleidoDataType> dataHandler){
      datatype.setDataHandler(dataHandler);
      datatype.attach((createIfNotExists) ? FullDataState.ATTACHING_OR_CREATING : FullDataState.ATTACHING);
      kaleido.attachKaleidoData(datatype);
      if (createIfNotExists) {
        datatype.create();
        datatype.updateFullState(FullDataState.ATTACHING_OR_CREATING);
      }
    }
    // ////////////////////////////////////////////////////////////////////////////////////////////

    void disconnect(){
      try {
        writeLock.lock();

        localOpBuffer.clear();

        state = FullDataState.MEMORY_ONLY;

        broker = null;
      } finally {
        writeLock.unlock();
      }
    }

    /**
     * Buffered operations are restamped as well, so pending operations that are sent later carry
     * the new client number.
     */
    void updateClientId(ClientId clientId){
      writeLock.lock();
      try {
        opId.setClientNum(clientId.getNum());
        prop.setOwner(clientId.getOwner());

        for (Operation op : localOpBuffer) {
          op.setClientNum(clientId.getNum());
        }
      } finally {
        writeLock.unlock();
      }
    }

    /**
     * Every operation is replayed. With buffering on, only this client's operations with a
     * sequence past the checkpoint are put back into the buffer, so createOpQueuePack will push
     * them again.
     */
    KaleidoDataTypeImpl restore(List<Operation> opList, boolean isBufferingLocalOp) {
      for (Operation op : opList) {
        restore(op);

        if (isBufferingLocalOp && op.getClientNum() == opId.getClientNum()
            && checkPoint.getSeq() < op.getSeq()) {
          localOpBuffer.append(op);
        }
      }
      return this;
    }

    KaleidoDataTypeImpl restore(Operation op) {
      // For its own operation, the object takes the state recorded in that operation, unless the
      // operation was recorded while ATTACHING or the object is already MEMORY_ONLY. An operation
      // from another client instead promotes attaching or local states to ATTACHED, and
      // LOCAL_DELETING to DELETING.
      if (op.getClientNum() == getClientNum()) {
        if (op.getDataState() != FullDataState.ATTACHING && state != FullDataState.MEMORY_ONLY) {
          setFullState(op.getDataState());
        }
      } else {
        switch (state) {
          case ATTACHING:
          case ATTACHING_OR_CREATING:
          case LOCALLY_STORED:
            setFullState(FullDataState.ATTACHED);
            break;
          case LOCAL_DELETING:
            setFullState(FullDataState.DELETING);
            break;
          default:
            break;
        }
      }

      replayWithNoLock(op);
      return this;
    }



    String headL(){
      // Shifts the signed client number into a non-negative long for logs. For example,
      // Integer.MIN_VALUE becomes 0 and Integer.MIN_VALUE + 5 becomes 5.
      long client = opId.getClientNum() - Integer.MIN_VALUE;
      return "|C#"+client+"|["+dtuid.toString()+"]| ";
    }

    byte[] encodeTypeSpec(){
      return typeSpec.toBytes();
    }

    /**
     * Byte code sent in each OpQueuePack for the current state. States without a code, such as
     * MEMORY_ONLY, throw. createOpQueuePack screens out MEMORY_ONLY before it calls this.
     */
    private byte getMetaState(){
      int metaState;
      switch (state) {
        case ATTACHING:
          metaState = 2;
          break;
        case ATTACHING_OR_CREATING:
          metaState = 3;
          break;
        case LOCALLY_STORED:
          metaState = 1;
          break;
        case LOCAL_DELETING:
          metaState = 9;
          break;
        case DELETING:
          metaState = 8;
          break;
        case ATTACHED:
          metaState = 0;
          break;
        case DETACHING:
          metaState = 4;
          break;
        default:
          throw new KaleidoRuntimeException("Cannot send in this state");
      }
      return (byte) metaState;
    }

    /**
     * Under the write lock, the operation takes the next opId and the current state, then runs
     * locally. A NO_OP result rolls opId back, so the sequence has no gap. When there is a broker
     * and the state is not MEMORY_ONLY, the operation is stored, buffered if the broker is
     * syncable and the sequence is past the checkpoint, and then delivered. A storage failure
     * rolls the broker back and reports ERR_DISK_FULL. Any refusal or failure returns NO_OP.
     */
    Object execute(Operation op) {
      try {
        writeLock.lock();

        if (checkStateForExecute(op.getType())) {
          op.setOpId(opId.next());
          op.setDataState(getFullState());

          Object ret = NO_OP;
          ret = op.executeLocal(this);
          if (ret == NO_OP) {
            op.setOpId(opId.rollback());
            return ret;
          }
          if (state != FullDataState.MEMORY_ONLY && broker != null) {
            broker.insertLocalOperation(this, op);

            if (broker.syncable() && op.getSeq() > checkPoint.getSeq()) {
              localOpBuffer.append(op);
            }
            broker.deliverOperation(this, op);
          }
          return ret;
        }
      } catch (SQLiteLoggerException e) {
        log.error(headL() + "an error occurs in storing a local operation:{}", e.getMessage());
        broker.rollBack(this);
        invokeDataHandlerForErrorDiskFull();
      } finally {
        writeLock.unlock();
      }
      return NO_OP;
    }
    /**
     * The callback runs only when a data handler is set. The configured capacity limit is passed
     * along in the OnState.
     */
    void invokeDataHandlerForErrorCapacityOverflow() {
      log.warn("Out of capacity: operation is not permitted.");

      if (dataHandler != null) {
        HandlerCaller<? extends KaleidoDataType> handlerCaller = new HandlerCaller<>(dataHandler);
        handlerCaller.add(OnState.create(this, OnState.Code.ERR_CAPACITY_OVERFLOW, Config.Kaleido.getCapacityLimit(), getClass()));
        handlerCaller.run();
      }
    }

    /**
     * The base version accepts every capacity request.
     */
    boolean affordableCapacity(int operationCapacity) {
      return true;
    }

    /**
     * Writes are refused without authority only when a broker is present and the state is not
     * MEMORY_ONLY. A purely local object skips the permission check.
     */
    private boolean checkStateForExecute(OperationType opType) {
      boolean allowed = false;

      if(state != FullDataState.MEMORY_ONLY && broker != null
          && !prop.isWritable(broker.getOwner(), broker.getClientId().getOwnerType())) {
        log.error("\"{}\" ({}) does not allow to execute operations due to no authority", key, type.name());
      } else {
        switch (opType) {
          // CREATE is allowed in ATTACHING_OR_CREATING. Otherwise it falls through to the DELETE
          // check, so it is also allowed in LOCALLY_STORED or ATTACHED.
          case CREATE:
            if (state == FullDataState.ATTACHING_OR_CREATING) {
              allowed = true;
              break;
            }
          case DELETE:
            if (state == FullDataState.LOCALLY_STORED || state == FullDataState.ATTACHED) {
              allowed = true;
              break;
            }
            break;
          // Ordinary operations are also allowed in MEMORY_ONLY, which lets a disconnected object
          // keep changing locally.
          default:
            if (state == FullDataState.LOCALLY_STORED || state == FullDataState.ATTACHED || state == FullDataState.MEMORY_ONLY) {
              allowed = true;
              break;
            }
        }

        if (!allowed) {
          log.warn("{} is not allowed at {} state.", opType.name(), state.name());
        }
      }

      return allowed;
    }

    boolean replayWithNoLock(Operation op) {
      return replayWithNoLock(op, null);
    }
    
    boolean replayWithNoLock(Operation op, HandlerCaller<? extends KaleidoDataType> handlerCaller) {

      // Snapshot operations and operations from other clients skip the sequence check. An own
      // operation whose sequence is not above opId's is a repeat and is dropped. For example, with
      // seq 7, own seq 7 returns false and own seq 8 advances to 8.
      if (op instanceof SnapshotOperation || getClientNum() != op.getClientNum()) {
      } else if (opId.getSeq() >= op.getSeq()) {
        return false;
      } else {
        opId.setSeq(op.getSeq());
      }

      // The Lamport clock is synchronized before the operation runs, and the resulting local
      // Lamport is stamped on the operation afterwards.
      opId.syncLamport(op.getLamport());

      Object ret = op.executeRemote(this);
      // A Runnable returned by remote execution is queued as an operation-handler callback. With
      // no HandlerCaller, it is discarded.
      if (ret != null && handlerCaller != null && ret instanceof Runnable) {
        handlerCaller.addOpRunnable((Runnable) ret);
      }

      op.setLocalLamport(opId.getLamport());

      return true;
    }

    boolean replay(Operation op) {
      writeLock.lock();
      try {
        return replayWithNoLock(op);
      } finally {
        writeLock.unlock();
      }
    }

    String getInternalState(){
      return opId.toString()+"\n";
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // internal getter & setter
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // KaleidoDataType interface implements
    public String getKey() {
      return key;
    }
    public DataType getType() {
      return type.type;
    }
    public DataTypeState getState() {
      return state.getDataState();
    }
    public OnState.Code getStateCode() {
      return resultCode;
    }
    public <T extends KaleidoDataType> Replayer<T> getReplayer() {
      return (broker != null) ? broker.getReplayer(this, null) : null;
    }
    Dtuid getDtuid() {
      return dtuid;
    }
    void setDtuid(Dtuid dtuid) {
      this.dtuid = dtuid;
    }
    FullDataType getFullType() {
      return type;
    }
    FullDataTypeSpec getFullTypeSpec() {
      return typeSpec;
    }
    void setFullTypeSpec(FullDataTypeSpec typeSpec){
      this.typeSpec = typeSpec;
      setTypeClasses(this.typeSpec);
    }
    public DataTypeSpec getTypeSpec(){
      return typeSpec;
    }
    int getClientNum() {
      return opId.getClientNum();
    }

    CheckPoint getCheckPoint() {
      return checkPoint;
    }

    void setCheckPoint(CheckPoint checkPoint) {
      this.checkPoint = checkPoint;
      log.info(headL() + "sets checkPoint {}", checkPoint);
    }

    /**
     * Unlike setFullState, this logs the change and reports the new state to the broker when one
     * is set.
     */
    void updateFullState(FullDataState state) {
      log.info(headL() + "changes state {} -> {}", this.state, state);
      this.state = state;
      if (broker != null) {
        broker.updateState(this);
      }
    }

    FullDataState getFullState() {
      return state;
    }

    void setFullState(FullDataState state) {
      this.state = state;
    }

    /**
     * Sends the ownership change as a PropertyOperation through execute, so it follows the same
     * state and permission checks as other writes. A null user or uid does nothing.
     */
    public void changeOwnerForMasterUser(KaleidoUser newOwner) {
      if(newOwner != null && newOwner.getUid() != null) {
        DataProperty property = new DataProperty(Dtuid.fromString(newOwner.getUid().toString()), null, null, null, null);
        execute(new PropertyOperation(property));
      }
    }

    public DataHandler<? extends KaleidoDataType> getDataHandler() {
      return dataHandler;
    }

    public void setDataHandler(DataHandler<? extends KaleidoDataType> dataHandler) {
      this.dataHandler = dataHandler;
    }

    private DataHandler<? extends KaleidoDataType> dataHandler;

    void setDataBroker(DataBroker broker){
      this.broker = broker;
    }
    OperationId getOpId() {
      return opId;
    }
    void setOpId(OperationId opId) {
      this.opId = opId;
    }
    Timestamp getTimestamp(){
      return new Timestamp(opId);
    }
    int getSeq(){
      return opId.getSeq();
    }
    void setSeq(int seq){
      opId.setSeq(seq);
    }
    short getEpoch(){
      return opId.getEpoch();
    }
    void setEpoch(short epoch){
      opId.setEpoch(epoch);
    }
    DataProperty getProperty() {
      return prop;
    }
    void setProperty(byte[] property){
      prop = DataProperty.fromBytes(property, false);
    }
    /**
     * Only moves the epoch forward. Collection is skipped when the cutoff would fall below
     * Short.MIN_VALUE. For example, epoch -32760 with an obsolete span of 10 gives -32770, so no
     * garbage collection runs.
     */
    void setEpochWithGC(short epoch){
      if (getEpoch() < epoch) {
        opId.setEpoch(epoch);
        int cutoff = epoch - Config.getObsoleteEpoch();
        if (cutoff >= Short.MIN_VALUE) {
          garbageCollect((short) (cutoff));
        }
      }
    }
    long getLamport(){
      return opId.getLamport();
    }
    void setLamport(long lamport){
      opId.setLamport(lamport);
    }
    boolean isAttached(){
      return (state == FullDataState.ATTACHED);
    }
    boolean isDeleted(){
      return (state == FullDataState.MEMORY_ONLY);
    }

    /**
     * The result code is set even without a handler. HandlerCaller then adds nothing and run
     * returns at once.
     */
    void invokeDataHandlerForErrorDiskFull() {
      resultCode = OnState.Code.ERR_DISK_FULL;

      HandlerCaller<? extends KaleidoDataType> caller = new HandlerCaller<>(this.dataHandler, null);
      caller.add(OnState.create(this, OnState.Code.ERR_DISK_FULL, key, getClass()));
      caller.run();
    }

    boolean create() {
      Operation op = new PrivOperations.CreateOperation(this);

      return (execute(op) != NO_OP);
    }

    void attach() {
      attach(FullDataState.ATTACHING);
    }

    void attach(FullDataState state) {
      log.info(headL() + "attaches");

      setFullState(state);
    }

    /**
     * The broker is released before doUnload and before the buffer is cleared. Because the broker
     * is null by then, updateFullState(UNLOADED) does not report to it.
     */
    public void unload(){
      try {
        writeLock.lock();
        if (broker != null) {
          broker.unload(this);
        }
        broker = null;

        doUnload();

        localOpBuffer.clear();
        updateFullState(FullDataState.UNLOADED);
      } finally {
        writeLock.unlock();
      }
    }

    /**
     * Only an ATTACHED object can detach. It moves to DETACHING and asks the broker to sync. The
     * switch to MEMORY_ONLY happens later, when a pack with the detach bit arrives.
     */
    public boolean detach() {
      writeLock.lock();

      try {
        if (state != FullDataState.ATTACHED) {
          return false;
        } else {
          updateFullState(FullDataState.DETACHING);
          if (broker != null) {
            broker.sync(this);
          }

          return true;
        }
      } finally {
        writeLock.unlock();
      }
    }
    public boolean delete() {
      Operation op = new PrivOperations.DeleteOperation();

      return execute(op) != NO_OP;
    }

    /**
     * Works only after the handler was told ERR_CREATE_KEY_CONFLICT and the broker accepts the new
     * key. The object then returns to LOCALLY_STORED, so it can be sent again.
     */
    public boolean changeConflictKey(String newKey){
      if (resultCode == OnState.Code.ERR_CREATE_KEY_CONFLICT) {
        if (broker != null) {
          if (broker.changeDataKey(key, newKey)) {
            key = newKey;
            updateFullState(FullDataState.LOCALLY_STORED);

            resultCode = null;

            return true;
          }
        }
      }
      return false;
    }

    /**
     * Returns null for MEMORY_ONLY or a pending key conflict, so nothing is pushed in those cases.
     */
    OpQueuePack createOpQueuePack() {
      if (FullDataState.MEMORY_ONLY == state
          || resultCode == OnState.Code.ERR_CREATE_KEY_CONFLICT) {
        return null;
      }

      OpQueuePack pack = null;
      readLock.lock();
      try {
        // Takes own operations starting just after the checkpoint. The outgoing checkpoint
        // advances its seq by their count and keeps the Lamport value. For example, seq 4 with
        // buffered seqs 5, 6 and 7 gives seq 7.
        OpQueue pushQ = getLocalOpQueue(checkPoint.getSeq() + 1);

        CheckPoint cp = new CheckPoint(checkPoint.getLamport(), checkPoint.getSeq() + pushQ.size());

        pack = new OpQueuePack(dtuid, key, type.code, opId.getEpoch(), pushQ, cp, getMetaState(), typeSpec);
      } finally {
        readLock.unlock();
      }
      return pack;
    }

    private OpQueue getLocalOpQueue(int seq) {
      OpQueue pushQ = localOpBuffer.getNewOpQueueFromSeq(seq);
      // A null result means the buffer could not provide the range. Broker storage is used
      // instead, or an empty queue when there is no broker.
      if (pushQ == null) {
        if (broker == null) {
          pushQ = new OpQueue();
        } else {
          pushQ = broker.getOpQueueFromSeq(this, seq);
        }
      }
      return pushQ;
    }

    void resetToSnapshot(OpQueuePack opqp) {
      new OpQueuePackApplier(opqp).resetToSnapshot();
    }
    void applyOpQueuePack(OpQueuePack opqp) {
      new OpQueuePackApplier(opqp).apply();
    }
    void applyOpQueuePackWhenPrefetched(OpQueuePack opqp) {
      new OpQueuePackApplier(opqp).applyWhenPrefetched();
    }

    public <H extends OperationHandler> H getRemoteOperationHandler(){
      return null;
    }

    abstract byte[] getSnapshot();
    abstract void setSnapshot(byte[] snapshot);
    abstract void init(Object object);
    abstract String getSummary();
    abstract Object getPrintJson();
    void garbageCollect(short epoch){ }
    abstract Runnable getSnapshotOperationHandlerRunnable(Object object);
    /**
     * Setting seq to Integer.MIN_VALUE lets the next own operation of any sequence pass the
     * duplicate check in replayWithNoLock.
     */
    private void resetDatatype(Dtuid dtuid, int clientNum) {
      setDtuid(dtuid);
      opId.setClientNum(clientNum);
      opId.setLamport(0);
      opId.setSeq(Integer.MIN_VALUE);

      localOpBuffer.clear();
    }
    String getAsJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(new DatatypeJson(this));
    }

    /**
     * Sizes outside the configured bounds are only logged. Valid sizes are sent as a custom
     * property through execute.
     */
    public void setHistorySize(int size) {
      if (size < Config.Kaleido.getMinHistorySize() || size > Config.Kaleido.getMaxHistorySize()) {
        log.error("History size should be between {} and {}", Config.Kaleido.getMinHistorySize(), Config.Kaleido.getMaxHistorySize());
      } else {
        execute(PropertyOperation.createForCustom(Config.MAX_HISTORY_SIZE, "" + size));
      }
    }

    public KaleidoAcl getKaleidoAcl() {
      return KaleidoAcl.toKaleidoAcl(prop);
    }

    public PublicPermission getPublicPermission() {
      return (prop.getPublicAce() != null) ? PublicPermission.fromCode(prop.getPublicAce().getCode()) : null;
    }

    public void setPublicPermission(PublicPermission publicPermission) {
      DataProperty property = new DataProperty(null, new PrivKaleidoAce.Ace(publicPermission), null, null, null);
      execute(new PropertyOperation(property));
    }

    public void addPermittedUserPermission(KaleidoUser user, Permission permission) {
      Map<Dtuid, PrivKaleidoAce.Ace> permittedUser = new HashMap<Dtuid, PrivKaleidoAce.Ace>();
      permittedUser.put(user.getUid(), new PrivKaleidoAce.Ace(PrivPermission.FullPermission.fromPermission(permission)));
      DataProperty property = new DataProperty(null, null, permittedUser, null, null);
      execute(new PropertyOperation(property));
    }

    public void removePermittedUserPermission(KaleidoUser user) {
      Map<Dtuid, PrivKaleidoAce.Ace> permittedUser = new HashMap<Dtuid, PrivKaleidoAce.Ace>();
      permittedUser.put(user.getUid(), new PrivKaleidoAce.Ace(PrivPermission.FullPermission.NONE));
      DataProperty property = new DataProperty(null, null, permittedUser, null, null);
      execute(new PropertyOperation(property));
    }

    /**
     * Mixes the key, dtuid and type hashes. Changing the key through changeConflictKey changes the
     * hash.
     */
    public int hashCode() {
      int result = key.hashCode();
      result += dtuid.hashCode() * 31;
      return result + type.hashCode() * 31;
    }

    void callDataHandlerForStateChanged(OnState<? extends KaleidoDataType> onState) {
      HandlerCaller<? extends KaleidoDataType> handlerCaller = new HandlerCaller<>(dataHandler, null);
      handlerCaller.add(onState);
      handlerCaller.run();
    }

    void writeLock() {
      writeLock.lock();
    }

    void writeUnlock() {
      writeLock.unlock();
    }

    abstract void doUnload();
    abstract void setTypeClasses(FullDataTypeSpec typeSpec);

    // field names define the JSON keys produced by getAsJson()
    static class DatatypeJson {
      String key;
      byte[] typeSepc;
      String type;
      Object snapshot;
      String state;
      DatatypeJson(KaleidoDataTypeImpl datatype) {
        key = datatype.getKey();
        typeSepc = datatype.encodeTypeSpec();
        // The type text is the type name followed by the decoded type spec.
        type = datatype.getType().name() + FullDataTypeSpec.fromBytes(typeSepc).toString();
        // States not listed here leave state null, and Gson omits null fields by default.
        switch (datatype.getState()) {
          case ATTACHING:
          case LOCALLY_STORED:
            state = datatype.getState().name();
            break;
          case ATTACHED:
            state = "NORMAL";
            break;
          case MEMORY_ONLY:
            state = "DELETED";
            break;
        }
        snapshot = datatype.getAsNativeObject();
      }
    }
    abstract Object getAsNativeObjectWithNoLock();

    /**
     * Collects callbacks while a pack is applied and runs them later. A null data or operation
     * handler means that kind of callback is never queued.
     */
    class HandlerCaller<W extends KaleidoDataType> {
      private DataHandler<W> dataHandler;
      private OperationHandler opHandler;
      private List<Runnable> dataRunnables, opRunnables;

      HandlerCaller(DataHandler<W> dataHandler) {
        this(dataHandler, null);
      }
      HandlerCaller(DataHandler<W> dataHandler, OperationHandler opHandler) {
        this.dataHandler = dataHandler;
        this.opHandler = opHandler;

        dataRunnables = new ArrayList<Runnable>();
        opRunnables = new ArrayList<Runnable>();
      }

      boolean hasDataHandler() {
        return dataHandler != null;
      }
      boolean hasOpHandler() {
        return opHandler != null;
      }

      /**
       * All queued callbacks run in one task on FixedExecutorService: data-handler callbacks
       * first, then operation-handler callbacks. An empty batch submits nothing.
       */
      void run() {
        if (dataRunnables.size() + opRunnables.size() == 0) {
          return;
        }

        FixedExecutorService.execute(new Runnable() {
          public void run() {
            for (Runnable r : dataRunnables) {
              r.run();
            }
            for (Runnable r : opRunnables) {
              r.run();
            }
          }
        });
      }

      void add(final OnState<? extends KaleidoDataType> result) {
        if (dataHandler != null) {
          dataRunnables.add(new Runnable() {
            public void run() {
              if (dataHandler != null) {
                ((KaleidoDataTypeImpl) result.getData()).resultCode = result.getCode();
                dataHandler.onStateChanged((OnState<W>) result);
              }
            }
          });
        }
      }

      void add(final Replayer<? extends KaleidoDataType> replayer){
        if (dataHandler != null) {
          dataRunnables.add(new Runnable() {
            public void run() {
              if (dataHandler != null) {
                // The OnRemote wrapper is built only when the task runs, from the replayer
                // captured when the callback was queued.
                OnRemote<W> result = OnRemote.create((Replayer<W>) replayer, (W) KaleidoDataTypeImpl.this, KaleidoDataTypeImpl.this.getClass());
                dataHandler.onRemoteOperations(result);
              }
            }
          });
        }
      }

      void addOpRunnable(Runnable r) {
        if (opHandler != null && r != null) {
          opRunnables.add(r);
        }
      }

      /**
       * Asks the subclass for a snapshot callback built from the native value captured before the
       * snapshot was applied.
       */
      void addSnapshotOp(Object oldSnapshot) {
        if (opHandler != null) {
          Runnable r = KaleidoDataTypeImpl.this.getSnapshotOperationHandlerRunnable(oldSnapshot);
          if (r != null) {
            opRunnables.add(r);
          }
        }
      }
    }

    /**
     * Applies one OpQueuePack received from the server. Each entry method fixes the order of the
     * private steps, and a fresh HandlerCaller decides which callbacks are collected.
     */
    private class OpQueuePackApplier {
      List<Operation> replayedOps = new LinkedList<Operation>();
      OpQueuePack opqp;

      HandlerCaller<? extends KaleidoDataType> handlerCaller;
      boolean resetHistoryInStorage;

      OpQueuePackApplier(OpQueuePack opqp) {
        this.opqp = opqp;

        handlerCaller = null;
        resetHistoryInStorage = false;
        replayedOps = new LinkedList<Operation>();
      }

      /**
       * Runs with no handlers and replays no operations. After the state and checkpoint steps, the
       * pack is stored as a single OpQueuePackOperation that records the state and checkpoint from
       * before. Only then does the state advance.
       */
      void applyWhenPrefetched() {
        handlerCaller = new HandlerCaller<KaleidoDataType>(null, null);

        log.info(headL() + "{} applies OpQueuePack when prefetched with CP:{} state:{}", key, checkPoint, state);

        FullDataState oldState = state;
        CheckPoint oldCp = checkPoint.clone();

        updateStateZeroth();
        excludeDuplicatedOperations();
        forwardCheckPoint();

        storeOpQueuePackWithOpQueuePackOperation(oldState, oldCp);

        updateStateFirst();
      }

      /**
       * The order matters. Checkpoint seq is aligned first, an optional snapshot comes next, then
       * repeats are dropped and the checkpoint moved forward. The state is promoted before remote
       * operations replay, and storage follows. Confirmed local operations are removed last, the
       * final state is set, and handler callbacks run only after all of this.
       */
      void apply() {
        handlerCaller = new HandlerCaller<>(dataHandler, opHandler);

        updateStateZeroth();

        if (opqp.hasSnapshotBit()) {
          doResetToSnapshot(true);
        }

        excludeDuplicatedOperations();
        forwardCheckPoint();
        updateStateFirst();

        handleOperations();

        if (broker != null) {
          broker.storeOpQueuePack(KaleidoDataTypeImpl.this, opqp, resetHistoryInStorage);
        }

        removeServerReceivedOperations(opqp.getCheckPoint());
        updateStateLast();

        handlerCaller.run();
      }

      void resetToSnapshot() {
        handlerCaller = new HandlerCaller<KaleidoDataType>(null, null);

        doResetToSnapshot(false);
      }

      private void doResetToSnapshot(boolean isExecuteLocal) {
        // The snapshot is expected as the head of the pack's queue and is removed from it, so
        // later steps see only the operations that follow.
        SnapshotOperation sop = (SnapshotOperation) opqp.getOpQueue().poll();

        log.info(headL() + "resetToSnapshot checkpoint {} vs {}", checkPoint, sop.getServerLamport());

        // The snapshot applies only when the server Lamport value is ahead of the checkpoint.
        // Otherwise nothing here changes.
        if (checkPoint.getLamport() < sop.getServerLamport()) {
          Object oldNative = (handlerCaller.hasOpHandler()) ? getAsNativeObjectWithNoLock() : null;

          replayWithNoLock(sop);
          replayedOps.add(sop);
          handlerCaller.addSnapshotOp(oldNative);

          checkPoint.setLamport(sop.getServerLamport());
          log.info(headL() + "applies {}, then opId: {}", sop, opId);

          OpQueue pushQ = null;
          if (isExecuteLocal) {
            // Local operations after the snapshot's sequence are collected before the buffer is
            // cleared. Afterwards they are replayed on top of the snapshot.
            pushQ = getLocalOpQueue(sop.getSeq() + 1);
          }
          OpQueue saveQ = new OpQueue();

          localOpBuffer.clear();
          opId.setSeq(sop.getSeq());
          setEpochWithGC(opqp.getEpoch());

          if (pushQ != null && pushQ.size() > 0) {
            for (Operation op : pushQ) {
              // An operation is kept only if its epoch is newer than the pack epoch minus the
              // obsolete span. For example, pack epoch 20 with a span of 5 keeps epochs above 15.
              // Setting opId one below the operation's seq and Lamport lets the duplicate check
              // accept it.
              if (op.getEpoch() > opqp.getEpoch() - Config.getObsoleteEpoch()) {
                opId.setLamport(op.getLamport() - 1);
                opId.setSeq(op.getSeq() - 1);

                if (replayWithNoLock(op, handlerCaller)) {
                  localOpBuffer.append(op);
                  replayedOps.add(op);
                  saveQ.append(op);
                }
              } else {
                // The first obsolete operation ends the replay. The sequence is pulled back below
                // it so that it and later operations are not treated as applied.
                if (opId.getSeq() > op.getSeq()) {
                  opId.setSeq(op.getSeq() - 1);
                }
                log.info(headL() + "rejects from {} with opId:{}", op, opId);
                break;
              }
            }
          }

          log.info(headL() + "replays local {} operations", saveQ.size());
          if (broker != null) {
            broker.resetToSnapshot(KaleidoDataTypeImpl.this, saveQ);
          }
          resetHistoryInStorage = false;
        }
      }

      /**
       * With the attach bit in ATTACHING_OR_CREATING, the object takes the server's dtuid and
       * restarts its counters, and stored history is marked for reset. The case then falls through
       * to ATTACHING, which aligns the checkpoint seq with the pack's.
       */
      private void updateStateZeroth() {
        switch(state) {
          case ATTACHING_OR_CREATING:
            if (opqp.hasAttachBit()) {
              resetDatatype(opqp.getDtuid(), opId.getClientNum());
              resetHistoryInStorage = true;
            }
          case ATTACHING:
            int seq = opqp.getCheckPoint().getSeq();
            if (seq != checkPoint.getSeq()) {
              checkPoint.setSeq(seq);
            }
          default:
            break;
        }
      }

      /**
       * Any queued operations beyond the expected count are excluded from the pack before replay.
       */
      private void excludeDuplicatedOperations() {
        int expected = calculateCountOfExpectedOperations(opqp.getCheckPoint());
        int skip = opqp.getOpQueue().size() - expected;
        opqp.exclude(skip);

        log.info(headL() + "skips {} operations in OpQueuePack", skip);
      }

      /**
       * Each checkpoint part only moves forward. For example, (10, 4) against (8, 6) becomes (10,
       * 6).
       */
      private void forwardCheckPoint() {
        CheckPoint opqpCp = opqp.getCheckPoint();
        CheckPoint oldCp = checkPoint.clone();
        if (checkPoint.lamport < opqpCp.lamport) {
          checkPoint.lamport = opqpCp.lamport;
        }
        if (checkPoint.seq < opqpCp.seq) {
          checkPoint.seq = opqpCp.seq;
        }

        log.info(headL() + "forwards CP {} -> {}", oldCp, checkPoint);
      }

      /**
       * Buffered operations the server has confirmed are dropped, and opId's seq is raised to at
       * least the server's seq.
       */
      private void removeServerReceivedOperations(CheckPoint serverCp) {
        localOpBuffer.removeBy(serverCp.getSeq());
        if (opId.getSeq() < serverCp.getSeq()) {
          opId.setSeq(serverCp.getSeq());
        }
      }

      private void handleOperations() {
        // Remote operations are skipped while DELETING. A DeleteOperation in the pack sets the
        // delete flag even if its replay was a repeat.
        if (FullDataState.DELETING != state) {
          List<Operation> ops = opqp.getOperations();

          boolean deleted = false;
          for (Operation op : ops) {
            if (replayWithNoLock(op, handlerCaller)) {
              replayedOps.add(op);
            }
            if (op instanceof DeleteOperation) {
              deleted = true;
            }
          }
          log.info(headL() + "replays {} remote operations", replayedOps.size());

          if (handlerCaller.hasDataHandler() && broker != null) {
            if (replayedOps.size() > 0) {
              Replayer<? extends KaleidoDataType> replayer = broker.getReplayer(KaleidoDataTypeImpl.this, replayedOps);
              handlerCaller.add(replayer);
            }
          }

          if (deleted) {
            handlerCaller.add(OnState.create(KaleidoDataTypeImpl.this, OnState.Code.OK_DELETE, KaleidoDataTypeImpl.this.getClass()));
          }
        }
      }

      /**
       * A newly attached object reports OK_ATTACH. LOCAL_DELETING is assigned directly, so the
       * broker is not told through updateState at this step. With the detach bit, an attached or
       * detaching object drops its unsent buffer.
       */
      private void updateStateFirst() {
        switch(state) {
          case ATTACHING:
          case ATTACHING_OR_CREATING:
          case LOCALLY_STORED:
            updateFullState(FullDataState.ATTACHED);

            handlerCaller.add(OnState.create(KaleidoDataTypeImpl.this, OnState.Code.OK_ATTACH, KaleidoDataTypeImpl.this.getClass()));
            break;
          case LOCAL_DELETING:
            state = FullDataState.DELETING;
            break;
          case ATTACHED:
          case DETACHING:
            if (opqp.hasDetachBit()) {
              localOpBuffer.clear();
            }
            break;
          default:
            break;
        }
      }

      /**
       * Copies the received pack but replaces its queue with one OpQueuePackOperation holding the
       * old state and checkpoint. That operation's local Lamport is the negated current value.
       */
      private void storeOpQueuePackWithOpQueuePackOperation(FullDataState state, CheckPoint cp) {
        OpQueuePack newOpqp = new OpQueuePack(opqp);

        OpQueue newOpq = new OpQueue();
        OpQueuePackOperation opqpOp = new OpQueuePackOperation(state, opqp, cp);
        opId.syncLamport(0);

        opqpOp.setLocalLamport(-opId.getLamport());
        newOpq.append(opqpOp);
        newOpqp.setOpQueue(newOpq);
        log.info(headL() + "make OpQueuePackOperation:{}", opqpOp);

        if (broker != null) {
          broker.storeOpQueuePack(KaleidoDataTypeImpl.this, newOpqp, resetHistoryInStorage);
        }
      }

      /**
       * A finished delete or detach becomes MEMORY_ONLY and reports to the handler. Only when
       * neither finishes does a newer epoch advance it with garbage collection and re-report the
       * unchanged state to the broker.
       */
      private void updateStateLast() {
        if (FullDataState.DELETING == state && opqp.hasDeleteBit()) {
          updateFullState(FullDataState.MEMORY_ONLY);

          handlerCaller.add(OnState.create(KaleidoDataTypeImpl.this, OnState.Code.OK_DELETE, KaleidoDataTypeImpl.this.getClass()));
        } else if (FullDataState.DETACHING == state && opqp.hasDetachBit()) {
          updateFullState(FullDataState.MEMORY_ONLY);

          handlerCaller.add(OnState.create(KaleidoDataTypeImpl.this, OnState.Code.OK_DETACH, KaleidoDataTypeImpl.this.getClass()));
        } else if (opqp.getEpoch() > getEpoch()) {
          log.info(headL() + "updates epoch {} -> {}", getEpoch() - Short.MIN_VALUE, opqp.getEpoch() - Short.MIN_VALUE);

          setEpochWithGC(opqp.getEpoch());
          updateFullState(state);
        }
      }
      /**
       * Lamport advance minus seq advance. For example, checkpoint (10, 4) against (15, 6) gives 5
       * - 2 = 3, so a queue of five operations has two excluded.
       */
      private int calculateCountOfExpectedOperations(CheckPoint newCheckPoint) {
        readLock.lock();
        try {
          int expected = (int) (newCheckPoint.getLamport() - checkPoint.getLamport());
          int newSeq = newCheckPoint.getSeq();
          int oldSeq = checkPoint.getSeq();

          return expected - (newSeq - oldSeq);
        } finally {
          readLock.unlock();
        }
      }
    }
  }
}
