package com.naver.kaleido;

import com.google.gson.JsonObject;
import com.naver.kaleido.PrivDataProperty.DataProperty;
import com.naver.kaleido.PrivDataType.FullDataType;
import com.naver.kaleido.PrivDataTypeSpec.FullDataTypeSpec;
import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivDeserializer.DeserializerBuilder;
import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivOperationType.OperationType;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivSerializer.SerializerBuilder;
import com.naver.kaleido.PrivUid.Dtuid;

import javax.annotation.Nonnull;

/**
 * Integer counter data type.
 */
public final class KaleidoIntCnt extends KaleidoDataTypeImpl implements KaleidoDataType {

    /** value */
    private int value = 0;

    /**
     * Kaleido
     *
     * @param dtuid         dtuid
     * @param key           key
     * @param clientNum     client number
     * @param dataProperty  data type Properties
     */
    KaleidoIntCnt(Dtuid dtuid, String key, int clientNum, DataProperty dataProperty) {
        super(dtuid,
                key,
                FullDataType.INTCNT,
                new FullDataTypeSpec(),
                clientNum,
                dataProperty);
    }

    /**
     * Create a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt create(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo) {
        // The literal 0 is the initial value when none is given.
        return create(client, key, aclInfo,
                0/*default*/, null);
    }

    /**
     * Create a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     * @param initValue initial value
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt create(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo,
                                     final int initValue) {
        return create(client, key, aclInfo, initValue, null);
    }

    /**
     * Create a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     * @param dataHandler data handler
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt create(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo,
                                     final DataHandler<? extends KaleidoDataType> dataHandler) {
        return create(client, key, aclInfo, 0/*default*/, dataHandler);
    }

    /**
     * Create a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     * @param initValue initial value
     * @param dataHandler data handler
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt create(final @Nonnull KaleidoClient client,
                                       final @Nonnull String key,
                                       final KaleidoAcl aclInfo,
                                       final int initValue,
                                       final DataHandler<? extends KaleidoDataType> dataHandler) {
        KaleidoClientImpl c = (KaleidoClientImpl)client;
        checkCreate(c, key);

        KaleidoIntCnt counter = new KaleidoIntCnt(
                new Dtuid(),
                key,
                c.getClientId().getNum(),
                createDataProperty(c, aclInfo));
        // The initial value is set before createCommon, so the common create step sees it.
        counter.init(initValue);
        createCommon(c, counter, dataHandler);
        return counter;
    }

    /**
     * Attach a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt attach(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key) {
        return attach(client, key, null);
    }

    /**
     * Attach a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt attach(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final DataHandler<? extends KaleidoDataType> dataHandler) {
        // Plain attach uses the client's default ACL and never creates.
        return doAttachOrCreate(client,
                key,
                client.getDefaultAcl(),
                dataHandler,
                false);
    }

    /**
     * Attach or Create a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt attachOrCreate(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo) {
        return doAttachOrCreate(
                client,
                key,
                aclInfo,
                null,
                true);
    }

    /**
     * Attach or Create a data type that contains an integer.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     *
     * @return KaleidoDataType object
     */
    public static KaleidoIntCnt attachOrCreate(final @Nonnull KaleidoClient client,
                                               final @Nonnull String key,
                                               final KaleidoAcl aclInfo,
                                               final DataHandler<? extends KaleidoDataType> dataHandler) {
        return doAttachOrCreate(
                client,
                key,
                aclInfo,
                dataHandler,
                true);
    }



    /**
     * Builds a runnable that notifies the operation handler of a snapshot change.
     *
     * @param oldSnapshot value before the snapshot was applied
     *
     * @return runnable calling the handler's onSnapshot
     */
    @Override
    Runnable getSnapshotOperationHandlerRunnable(final Object oldSnapshot) {
        // setRemoteOperationHandler only stores handlers of this class's OperationHandler, which
        // this cast depends on.
        final OperationHandler handler = (OperationHandler)opHandler;
        // oldSnapshot must be a boxed Integer, or the cast throws ClassCastException.
        final int old = (int)oldSnapshot;
        final int cur = (int)this.getAsNativeObjectWithNoLock();
        // old and cur are captured now, so the handler sees the values from when the runnable was
        // built, not from when it runs.
        return new Runnable() {
            public void run() {
                handler.onSnapshot(KaleidoIntCnt.this,
                        old,
                        cur);
            }
        };
    }

    public  <H extends com.naver.kaleido.OperationHandler> void setRemoteOperationHandler(H opHandler) {
        // Handlers of any other type are silently ignored, and the previous handler stays in
        // place.
        if (opHandler instanceof OperationHandler) {
            this.opHandler = opHandler;
        }
    }

    public Integer getAsNativeObject() {
        try {
            this.readLock.lock();
            return this.getAsNativeObjectWithNoLock();
        } finally {
            this.readLock.unlock();
        }

    }

    /**
     * @param client kaleido client
     * @param key datatype key
     * @param aclInfo ACL info.
     * @param dataHandler data handler
     * @param createIfNotExists whether to create the datatype if it does not exist
     *
     * @return attached or created datatype
     */
    private static KaleidoIntCnt doAttachOrCreate(final @Nonnull KaleidoClient client,
                                         final @Nonnull String key,
                                         final KaleidoAcl aclInfo,
                                         final DataHandler<? extends KaleidoDataType> dataHandler,
                                         final boolean createIfNotExists) {
        KaleidoClientImpl c = (KaleidoClientImpl)client;
        KaleidoIntCnt dataType = (KaleidoIntCnt)checkAttach(c,
                key,
                DataType.INTCNT,
                new FullDataTypeSpec(),
                dataHandler,
                createIfNotExists);
        // A non-null result from checkAttach is returned as is. Only a null result leads to
        // building a new instance here.
        if (dataType != null)
            return dataType;

        // Unlike create, init is not called, so the value starts at the field default of 0.
        dataType = new KaleidoIntCnt(
                new Dtuid(),
                key,
                c.getClientId().getNum(),
                createDataProperty(c, aclInfo));
        // createIfNotExists is passed on, so attachCommon decides whether a missing datatype may
        // be created.
        attachCommon(c, dataType, createIfNotExists, dataHandler);
        return dataType;
    }

    /**
     * Get an integer value of this data type.
     */
    public int get() {
        return value;
    }

    /**
     * Increase the value by 1.
     */
    public int inc() {
        return inc(1);
    }

    /**
     * Increase this value by given count.
     * @param count increment count.
     * @return increased value.
     */
    public int inc(int count) {
        Object ret = execute(new IncOperation(count));
        // execute returns NO_OP when the operation yields no result. In that case the current
        // field value is returned in place of a cast result.
        return (ret == NO_OP) ? value : (int)ret;
    }

    /**
     * Decease the value by 1.
     */
    public int dec() {
        return dec(1);
    }

    /**
     * Decrement the value by the given count.
     * @param count decrement count
     * @return decrementd value
     */
    public int dec(int count) {
        // Decrement is sent as a negated increment, so only one operation type exists. A count of
        // Integer.MIN_VALUE negates to itself and is added unchanged.
        return inc(-count);
    }

    /**
     * Multiplies the value by the given count.
     * @param count multiplication factor
     * @return multiplied value
     */
    public int multi(int count) {
        int m = 0;
        int d = 0;
        this.readLock.lock();
        try {
            // The product is turned into a delta, so it travels as an ordinary increment
            // operation. For example, value 5 and count 3 give m = 15 and d = 10, then inc(10).
            // int multiplication wraps on overflow.
            m = this.value * count;
            d = m - this.value;
        } finally {
            this.readLock.unlock();
        }
        return this.inc(d);
    }

    /**
     * Divides the value by the given count.
     * @param count divisor
     * @return divided value
     */
    public int div(int count) {
        int m = 0;
        int d = 0;
        this.readLock.lock();
        try {
            // Integer division truncates toward zero. For example, value 7 and count 2 give m = 3
            // and d = -4. Value -7 and count 2 give m = -3 and d = 4. A count of 0 throws
            // ArithmeticException.
            m = this.value / count;
            d = m - this.value;
        } finally {
            this.readLock.unlock();
        }
        return this.inc(d);
    }



    ///////////////////////////////////////////////////////////////////////////
    // PACKAGE PROTECTED AREA

    /**
     * Initialize user data type.
     *
     * @param initValue initValue
     */
    @Override
    void init(Object initValue) {
        // initValue must be a boxed Integer. create passes its int autoboxed.
        value = (int)initValue;
    }

    /**
     * The only state is the int value, so there is nothing to release.
     */
    @Override
    void doUnload() {

    }

    @Override
    Integer getAsNativeObjectWithNoLock() {
        return value;
    }

    private int incLocal(int count) {
        this.value += count;
        return this.value;
    }

    private Object incRemote(int count) {
        RunnableDelivery d = new RunnableDelivery();
        // The old value is read before incLocal changes the field.
        int oldValue = this.value;
        int newValue = this.incLocal(count);
        // This is a Runnable for the handler, or null when delivery is off.
        return d.getRunnableOfIncRemote(oldValue, newValue);
    }

    /**
     * Returns a representation of this datatype suitable for pretty-printing the datatype to console.
     *
     * @return datatype's value
     */
    @Override
    Integer getPrintJson() {
        return value;
    }

    /**
     * A counter has no element types, so the spec is ignored.
     */
    @Override
    void setTypeClasses(FullDataTypeSpec dataTypeSpec) {

    }

    @Override
    byte[] getSnapshot() {
        Serializer s = SerializerBuilder.getDefault();

        // The snapshot is a single int. setSnapshot must read exactly what is written here.
        s.write(value);
        return s.finish();
    }

    @Override
    void setSnapshot(byte[] snapshot) {
        Deserializer d = DeserializerBuilder.getDefault(snapshot);

        this.value = d.readInt();
    }

    @Override
    String getSummary() {
        return "value: " + value;
    }
    ///////////////////////////////////////////////////////////////////////////
    // INNER CLASS

    /**
     * Operation handler
     */
    public interface OperationHandler extends com.naver.kaleido.OperationHandler {
        void onValueChanged(KaleidoIntCnt datatype, int oldValue, int newValue);
        void onSnapshot(KaleidoIntCnt datatype, int oldValue, int newValue);
    }

    /**
     * IntCnt operation
     */
    final static class IncOperation extends Operation {
        private int value;

        IncOperation(int delta) {
            super(OperationType.INTCNT_INC);
            this.value = delta;
        }
        /**
         * This leaves the delta at 0 until setSnapshot reads it.
         */
        IncOperation() {
            super(OperationType.INTCNT_INC);
        }

        @Override
        byte[] getSnapshot() {
            Serializer s = SerializerBuilder.getDefault();

            // Only the delta is serialized, and setSnapshot below must read it as an int.
            s.write(value);
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] snapshot) {
            Deserializer d = DeserializerBuilder.getDefault(snapshot);

            this.value = d.readInt();
        }

        @Override
        String toStringOfParams() {
            return "delta:" + value;
        }

        @Override
        Object executeLocal(KaleidoDataTypeImpl datatype) {
            KaleidoIntCnt counter = (KaleidoIntCnt)datatype;

            // This returns the new value, which inc casts back to int.
            return counter.incLocal(value);
        }

        @Override
        Object executeRemote(KaleidoDataTypeImpl datatype) {
            KaleidoIntCnt counter = (KaleidoIntCnt)datatype;

            // This returns a Runnable or null, not the new value.
            return counter.incRemote(value);
        }

        @Override
        JsonObject getAsJsonObject() {
            JsonObject ret = super.getAsJsonObject();
            ret.addProperty("value", this.value);
            return ret;
        }
    }

    class RunnableDelivery extends BaseRunnableDelivery {
        RunnableDelivery() {
            super(KaleidoIntCnt.this.opHandler);
        }

        Runnable getRunnableOfIncRemote(final int oldValue, final int newValue) {
            Runnable ret = null;

            // When off() is true, no runnable is built and null is returned.
            if (!this.off()) {
                final OperationHandler handler = (OperationHandler)KaleidoIntCnt.this.opHandler;
                ret = new Runnable() {
                    public void run() {
                        handler.onValueChanged(KaleidoIntCnt.this,
                                oldValue,
                                newValue);
                    }
                };
            }
            return ret;
        }
    }
}
