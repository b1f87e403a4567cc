package com.naver.kaleido;

import javax.annotation.Nonnull;

/**
 * A {@code KaleidoVariable} is a variable to contain a single value. You can
 * consider a {@code KaleidoVariable} object as a box that contains a single element and manage an
 * element synchronously among kaleido clients in a group which is composed of ones attaching the
 * same {@code KaleidoVariable} object.
 *
 * @param <V> The data type of the value of a {@code KaleidoVariable} object
 */
public final class KaleidoVariable<V> extends CapacityLimitedDataType
    implements KaleidoDataType {

  /**
   * Element type used to convert stored values back to V; setTypeClasses can replace it after
   * construction.
   */
  private Class<V> valueClass;
  private CapacityElement valueElement;
  /**
   * Timestamp of the value now held; a remote set is applied only if its timestamp is later than
   * this one.
   */
  private PrivTimestamp.Timestamp timestamp;

  /**
   * Package-private; callers go through create, attach or attachOrCreate, which supply the id,
   * client number and property.
   */
  KaleidoVariable(PrivUid.Dtuid id, String key, int myClientNum, Class<V> valueClass,
                  PrivDataProperty.DataProperty property) {
    super(id,
          key,
          PrivDataType.FullDataType.VARIABLE,
          new PrivDataTypeSpec.FullDataTypeSpec(valueClass),
          myClientNum,
          property);
    this.valueClass = valueClass;
    // Starts with no value, so get() returns whatever GenericUtil.forReturn yields for null until
    // init or a set runs.
    this.valueElement = new CapacityElement(this, null);
    // Starting at the oldest timestamp lets the first remote set with any later timestamp replace
    // the value.
    this.timestamp = PrivTimestamp.Timestamp.oldest;
  }

  /**
   * Creates a new {@code KaleidoVariable} object which has no initial value.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param acl an authority for the {@code KaleidoVariable} object
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return a new {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> create(@Nonnull KaleidoClient client,
                                              @Nonnull final String key, KaleidoAcl acl,
                                              @Nonnull Class<V> valueClass) {
    return create(client, key, acl, valueClass, null, null);
  }

  /**
   * Creates a new {@code KaleidoVariable} object which has an initial value.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param acl An {@link KaleidoAcl acl} (access control list) of the {@code KaleidoVariable}
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param initValue An initial value of the {@code KaleidoVariable}
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return a new {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> create(@Nonnull KaleidoClient client,
                                              @Nonnull final String key, KaleidoAcl acl,
                                              @Nonnull Class<V> valueClass, V initValue) {
    return create(client, key, acl, valueClass, initValue, null);
  }

  /**
   * Creates a new {@code KaleidoVariable} object which has a data handler for a corresponding
   * {@code KaleidoVariable} object.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param acl an authority for the {@code KaleidoVariable} object
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param handler handles a set of operations for the {@code KaleidoVariable}
   * which will be invoked when an operation is triggered.
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return a new {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> create(@Nonnull KaleidoClient client,
                                              @Nonnull final String key, KaleidoAcl acl,
                                              @Nonnull Class<V> valueClass,
                                              DataHandler<? extends KaleidoDataType> handler) {
    return create(client, key, acl, valueClass, null, handler);
  }

  /**
   * Creates a new {@code KaleidoVariable} object which has an initial value as well as a data
   * handler for a corresponding {@code KaleidoVariable} object.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param acl {@link KaleidoAcl Acl (Access control list)} of Data.
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param initValue An initial value of the {@code KaleidoVariable}
   * @param handler handles a set of operations for the {@code KaleidoVariable}
   * which will be invoked when an operation is triggered.
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return a new {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> create(@Nonnull KaleidoClient client,
                                              @Nonnull final String key, KaleidoAcl acl,
                                              @Nonnull Class<V> valueClass,
                                              V initValue,
                                              DataHandler<? extends KaleidoDataType> handler) {
    // Only KaleidoClientImpl instances are accepted; any other KaleidoClient fails this cast with
    // ClassCastException.
    KaleidoClientImpl kaleido = (KaleidoClientImpl) client;
    // Runs before anything is built, so a rejected key leaves no half-made instance behind.
    checkCreate(kaleido, key);
    KaleidoVariable<V> data = new KaleidoVariable<>(new PrivUid.Dtuid(), key, kaleido.getClientId().getNum(), valueClass,
                                                    createDataProperty(kaleido, acl));
    // init runs before createCommon, so the data is already holding initValue when it is
    // registered. A null initValue leaves it empty.
    data.init(initValue);
    createCommon(kaleido, data, handler);
    return data;
  }

  /**
   * Attaches to an existing {@code KaleidoVariable} object.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return the attached {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> attach(@Nonnull KaleidoClient client,
                                              @Nonnull String key,
                                              @Nonnull Class<V> valueClass) {
    return attach(client, key, valueClass, null);
  }

  /**
   * Attaches to an existing {@code KaleidoVariable} object by registering a handler associated with
   * the corresponding {@code KaleidoVariable} object.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param handler handles a set of operations for the {@code KaleidoVariable}
   * which will be invoked when an operation is triggered.
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return the attached {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> attach(@Nonnull KaleidoClient client,
                                              @Nonnull final String key,
                                              @Nonnull Class<V> valueClass,
                                              DataHandler<? extends KaleidoDataType> handler) {
    // Plain attach passes the client's default ACL and false, so creation is not requested.
    return doAttachOrCreate(client, key, client.getDefaultAcl(), valueClass, handler, false);
  }

  /**
   * Tries to attach an existing {@code KaleidoVariable} object. If not exists, a new {@code
   * KaleidoVariable} object is created.
   *
   * @param client client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param acl An {@link KaleidoAcl acl} (access control list) of the {@code KaleidoVariable}
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return the attached or created {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> attachOrCreate(@Nonnull KaleidoClient client,
                                                      @Nonnull final String key,
                                                      KaleidoAcl acl,
                                                      @Nonnull Class<V> valueClass) {
    return doAttachOrCreate(client, key, acl, valueClass, null, true);
  }


  /**
   * Tries to attach an existing {@code KaleidoVariable} object by registering a handler with the
   * {@code KaleidoVariable} object. If not exists, a new {@code KaleidoVariable} object is created.
   *
   * @param client an instance of {@link KaleidoClient}
   * @param key a key which identifies a {@code KaleidoVariable} object
   * @param acl An {@link KaleidoAcl acl} (access control list) of the {@code KaleidoVariable}
   * @param valueClass a type of value in {@code KaleidoVariable}
   * @param handler handles a set of operations for the corresponding {@code KaleidoVariable}
   * which will be invoked when an operation is triggered.
   * @param <V> The data type of the value of a {@code KaleidoVariable} object
   * @return the attached or created {@code KaleidoVariable} object
   */
  public static <V> KaleidoVariable<V> attachOrCreate(@Nonnull KaleidoClient client,
                                                      @Nonnull final String key,
                                                      KaleidoAcl acl,
                                                      @Nonnull Class<V> valueClass,
                                                      DataHandler<? extends KaleidoDataType> handler) {
    return doAttachOrCreate(client, key, acl, valueClass, handler, true);
  }

  /**
   * Called by the base class after a snapshot replaced the state. newValue is read now, not when
   * the Runnable runs, so the handler sees the value as of the snapshot even if a later set lands
   * first.
   */
  @Override
  Runnable getSnapshotOperationHandlerRunnable(Object oldSnapshot) {
    // Unchecked cast; setRemoteOperationHandler only stores handlers of this type.
    final OperationHandler<V> handler = (OperationHandler<V>) opHandler;
    final V oldValue = (V) oldSnapshot;
    final V newValue = getAsNativeObjectWithNoLock();
    return new Runnable() {
      @Override
      public void run() {
        handler.onSnapshot(KaleidoVariable.this, oldValue, newValue);
      }
    };
  }

  /**
   * Registers {@link OperationHandler} to handle a set of operations on a {@code KaleidoVariable}
   * object which the client created or attached.
   *
   * @param handler handles a set of operations for the {@code KaleidoVariable}
   * which will be invoked when an operation is triggered.
   */
  @Override
  public <H extends com.naver.kaleido.OperationHandler> void setRemoteOperationHandler(H handler) {
    // Handlers of any other OperationHandler type are ignored without error, leaving the previous
    // handler in place.
    if (handler instanceof KaleidoVariable.OperationHandler) {
      this.opHandler = handler;
    }
  }

  /**
   * Takes the read lock; the WithNoLock variant is for callers that already hold a lock.
   */
  @Override
  public V getAsNativeObject() {
    try {
      this.readLock.lock();
      return getAsNativeObjectWithNoLock();
    } finally {
      this.readLock.unlock();
    }
  }

  @Override
  V getAsNativeObjectWithNoLock() {
    return GenericUtil.forReturn(valueElement.get(), this.valueClass);
  }

  private static <V> KaleidoVariable<V> doAttachOrCreate(
      @Nonnull KaleidoClient client, @Nonnull final String key,
      KaleidoAcl acl, @Nonnull Class<V> valueClass,
      DataHandler<? extends KaleidoDataType> handler,
      boolean createIfNotExists) {

    KaleidoClientImpl kaleido = (KaleidoClientImpl) client;

    // A non-null result is an already-known instance. Null means a new one must be built here.
    KaleidoVariable<V> data = (KaleidoVariable<V>) checkAttach(
        kaleido, key, DataType.VARIABLE,
        new PrivDataTypeSpec.FullDataTypeSpec(valueClass),
        handler, createIfNotExists);

    // On the null path an instance with no initial value is built even when createIfNotExists is
    // false; attachCommon receives the flag and decides what to do with it.
    if (data != null) {
      return data;
    } else {
      // create
      data = new KaleidoVariable<>(new PrivUid.Dtuid(), key,
          kaleido.getClientId().getNum(), valueClass,
          createDataProperty(kaleido, acl));
      attachCommon(kaleido, data, createIfNotExists, handler);
      return data;
    }
  }

  /**
   * The value goes through GenericUtil.forStore, the same conversion SetOperation applies, so
   * locally created and replicated values are stored alike.
   */
  @Override
  void init(Object initialValue) {
    this.valueElement.set(GenericUtil.forStore(initialValue));
  }

  @Override
  void doUnload() {
    valueElement.remove();
    this.timestamp = null;
  }

  @Override
  String getSummary() {
    return "-";
  }

  @Override
  Object getPrintJson() {
    return GenericUtil.forPrint(valueElement.get(), valueClass);
  }

  /**
   * Last-writer-wins by timestamp. Only a strictly later timestamp is applied. An equal timestamp,
   * such as a duplicate delivery of the same operation, or an older one returns NO_OP and changes
   * nothing.
   */
  private Object setRemote(Object v, PrivTimestamp.Timestamp ts) {
    if (this.timestamp.compareTo(ts) < 0) {
      // Built before the value changes, so it captures opHandler as it is at this moment.
      RunnableDelivery run = new RunnableDelivery();
      // The raw stored form is kept here; getRunnableOfSetRemote converts both values with
      // forReturn.
      Object oldV = valueElement.get();
      this.valueElement.set(v);
      this.timestamp = ts;
      return run.getRunnableOfSetRemote(oldV, v);
    } else {
      // OLD RESULT -> no op
      return NO_OP;
    }
  }

  /**
   * Layout is the encoded value followed by the timestamp; setSnapshot must read them back in this
   * same order.
   */
  @Override
  byte[] getSnapshot() {
    PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
    GenericUtil.encode(s, this.valueElement.get());
    s.write(this.timestamp);
    return s.finish();
  }

  @Override
  void setSnapshot(byte[] bytes) {
    // Capacity accounting is reset before the new value is loaded from the snapshot.
    resetCapacity();
    PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
    this.valueElement.set(GenericUtil.decode(d));
    // The timestamp is restored too, so remote sets older than the snapshot are still rejected
    // afterwards.
    this.timestamp = d.readTimestamp();
  }

  @Override
  String getInternalState() {
    return getKey() + " [" + timestamp + "]<"
           + valueClass.getName() + "> "
           + valueElement.get();
  }

  /**
   * Unchecked cast; later reads convert values to whatever class the spec carries.
   */
  @Override
  void setTypeClasses(PrivDataTypeSpec.FullDataTypeSpec typeSpec) {
    this.valueClass = (Class<V>) typeSpec.getValueClass();
  }

  /**
   * Sets a value in a {@code KaleidoVariable}.
   *
   * @param v a value
   * @return a preceding value if exists, {@code null} otherwise.
   */
  public V set(V v) {
    // The caller receives execute's result as the old value. When the set is refused (capacity
    // or state), execute yields NO_OP, which is returned as null.
    PrivOperations.Operation set = new SetOperation(v);
    Object ret = execute(set);
    return ret == NO_OP ? null : (V) ret;
  }

  /**
   * Local sets skip the timestamp comparison used by setRemote. They are refused only when
   * replacing the old value would overflow the capacity limit.
   */
  private Object setLocal(Object v, PrivTimestamp.Timestamp ts) {
    V oldV = GenericUtil.forReturn(valueElement.get(), this.valueClass);
    // On rejection the NO_OP sentinel is returned in place of the old value, and both the value
    // and the timestamp stay untouched.
    if (overflowWhenReplaceElement(oldV, v)) {
      // rejected when the capacity would overflow
      oldV = (V) NO_OP;
    } else {
      this.valueElement.set(v);
      this.timestamp = ts;
    }
    return oldV;
  }

  /**
   * Returns a value in a {@code KaleidoVariable}.
   *
   * @return a value
   */
  public V get() {
    return GenericUtil.forReturn(this.valueElement.get(), this.valueClass);
  }

  /**
   * Only the held values are compared; the key, id and timestamp play no part. Two empty variables
   * compare equal.
   */
  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof KaleidoVariable) {
      if (obj == this) {
        equal = true;
      } else {
        KaleidoVariable<?> other = (KaleidoVariable<?>) obj;
        if (this.valueElement.get() == null && other.valueElement.get() == null) {
          equal = true;
        } else if (this.valueElement.get() != null
                   && this.valueElement.get().equals(other.valueElement.get())) {
          equal = true;
        }
      }
    }
    return equal;
  }

  /**
   * Replicated form of set(); carries the value and the timestamp assigned to the operation.
   */
  final static class SetOperation extends PrivOperations.Operation {
    private Object value;

    SetOperation(Object v) {
      super(PrivOperationType.OperationType.VARIABLE_SET);
      // Converted with forStore at construction, so the serialized and applied value is the stored
      // form, not the caller's object.
      this.value = GenericUtil.forStore(v);
    }

    /**
     * Empty form to be filled by setSnapshot when an operation is decoded.
     */
    SetOperation() {
      super(PrivOperationType.OperationType.VARIABLE_SET);
    }

    @Override
    byte[] getSnapshot() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      GenericUtil.encode(s, value);
      s.write(this.ts);
      return s.finish();
    }

    @Override
    void setSnapshot(byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      this.value = GenericUtil.decode(d);
      this.ts = d.readTimestamp();
    }

    @Override
    String toStringOfParams() {
      return "[" + ts + "] " + value + "("
             + (value != null ? value.getClass().getSimpleName() : "null") + ")";
    }

    @Override
    Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
      KaleidoVariable<?> var = (KaleidoVariable<?>) datatype;
      return var.setLocal(this.value, this.ts);
    }

    @Override
    Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
      KaleidoVariable<?> var = (KaleidoVariable<?>) datatype;
      return var.setRemote(this.value, this.ts);
    }
  }

  class RunnableDelivery extends BaseRunnableDelivery {
    RunnableDelivery() {
      super(opHandler);
    }

    Runnable getRunnableOfSetRemote(Object oldV, Object newV) {
      // Returns null instead of a Runnable when off() reports that delivery is off.
      if (off()) {
        return null;
      }
      final OperationHandler<V> handler = (OperationHandler<V>) opHandler;
      // Both values are converted now, so the handler gets V instances fixed at the moment of the
      // set.
      final V oldValue = GenericUtil.forReturn(oldV, valueClass);
      final V newValue = GenericUtil.forReturn(newV, valueClass);
      return new Runnable() {
        @Override
        public void run() {
          handler.onSet(KaleidoVariable.this, oldValue, newValue);
        }
      };
    }
  }

  /**
   * An interface to handle events occurred when the operation 'set' on {@link KaleidoVariable} is
   * triggered by a caller.
   *
   * @param <V> the data type of {@link KaleidoVariable} object
   * @see KaleidoVariable
   */
  public interface OperationHandler<V> extends com.naver.kaleido.OperationHandler {

    /**
     * Notifies updating a value with a snapshot of remote data, by which your local synced data
     * is not incremental but a catching-up state.
     *
     * @param variable an instance of a {@code KaleidoVariable} object
     * @param oldValue a synced old value
     * @param newValue a synced new value
     */
    void onSnapshot(KaleidoVariable<V> variable, V oldValue, V newValue);

    /**
     * Notifies updating a value with a single remote operation, that means
     * you synced the operation to update the {@code KaleidoVariable} object in your local sync
     * state.
     *
     * @param variable an instance of a {@code KaleidoVariable} object
     * @param oldValue a synced old value
     * @param newValue a synced new value
     */
    void onSet(KaleidoVariable<V> variable, V oldValue, V newValue);
  }
}
