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
 * Real number counter data type.
 */
public final class KaleidoRealCnt extends KaleidoDataTypeImpl implements KaleidoDataType {

    private double value = 0;

    /**
     * Kaleido
     *
     * @param dtuid         dtuid
     * @param key           key
     * @param clientNum     client number
     * @param dataProperty  data type Properties
     */
    KaleidoRealCnt(Dtuid dtuid, String key, int clientNum, DataProperty dataProperty) {
        super(dtuid,
                key,
                FullDataType.REALCNT,
                new FullDataTypeSpec(),
                clientNum,
                dataProperty);
    }

    /**
     * Create a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt create(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo) {
        // The literal 0 widens to 0.0 in the double parameter, so init receives a Double.
        return create(client, key, aclInfo,
                0/*default*/, null);
    }

    /**
     * Create a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     * @param initValue initial value
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt create(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo,
                                     final double initValue) {
        return create(client, key, aclInfo, initValue, null);
    }

    /**
     * Create a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     * @param dataHandler data handler
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt create(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key,
                                     final KaleidoAcl aclInfo,
                                     final DataHandler<? extends KaleidoDataType> dataHandler) {
        return create(client, key, aclInfo, 0/*default*/, dataHandler);
    }

    /**
     * Create a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     * @param initValue initial value
     * @param dataHandler data handler
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt create(final @Nonnull KaleidoClient client,
                                       final @Nonnull String key,
                                       final KaleidoAcl aclInfo,
                                       final double initValue,
                                       final DataHandler<? extends KaleidoDataType> dataHandler) {
        KaleidoClientImpl c = (KaleidoClientImpl)client;
        checkCreate(c, key);

        KaleidoRealCnt counter = new KaleidoRealCnt(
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
     * Attach a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt attach(final @Nonnull KaleidoClient client,
                                     final @Nonnull String key) {
        return attach(client, key, null);
    }

    /**
     * Attach a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt attach(final @Nonnull KaleidoClient client,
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
     * Attach or Create a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt attachOrCreate(final @Nonnull KaleidoClient client,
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
     * Attach or Create a data type that contains an real number.
     *
     * @param client kaleido client
     * @param key resource key
     * @param aclInfo ACL info.
     *
     * @return KaleidoDataType object
     */
    public static KaleidoRealCnt attachOrCreate(final @Nonnull KaleidoClient client,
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
     */
    Runnable getSnapshotOperationHandlerRunnable(final Object oldSnapshot) {
        // setRemoteOperationHandler only stores handlers of this class's OperationHandler, which
        // this cast depends on.
        final OperationHandler handler = (OperationHandler)opHandler;
        // oldSnapshot must be a boxed Double. A boxed Integer would throw ClassCastException.
        final double old = (double)oldSnapshot;
        final double cur = (double)this.getAsNativeObjectWithNoLock();
        // old and cur are captured now, so the handler sees values from when the runnable was
        // built.
        return new Runnable() {
            public void run() {
                handler.onSnapshot(KaleidoRealCnt.this,
                        old,
                        cur);
            }
        };
    }

    public  <H extends com.naver.kaleido.OperationHandler> void setRemoteOperationHandler(H opHandler) {
        // Handlers of any other type are silently ignored.
        if (opHandler instanceof OperationHandler) {
            this.opHandler = opHandler;
        }
    }

    public Double getAsNativeObject() {
        try {
            this.readLock.lock();
            return this.getAsNativeObjectWithNoLock();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * This reads without taking the lock. getAsNativeObject wraps it in the read lock.
     */
    public Double getAsNativeObjectWithNoLock() {
        return this.value;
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
    private static KaleidoRealCnt doAttachOrCreate(final @Nonnull KaleidoClient client,
                                         final @Nonnull String key,
                                         final KaleidoAcl aclInfo,
                                         final DataHandler<? extends KaleidoDataType> dataHandler,
                                         final boolean createIfNotExists) {
        KaleidoClientImpl c = (KaleidoClientImpl)client;
        KaleidoRealCnt dataType = (KaleidoRealCnt)checkAttach(c,
                key,
                DataType.REALCNT,
                new FullDataTypeSpec(),
                dataHandler,
                createIfNotExists);
        // A non-null result from checkAttach is returned as is. Only a null result builds a new
        // instance.
        if (dataType != null)
            return dataType;

        // init is not called here, so the value starts at the field default of 0.0.
        dataType = new KaleidoRealCnt(
                new Dtuid(),
                key,
                c.getClientId().getNum(),
                createDataProperty(c, aclInfo));
        attachCommon(c, dataType, createIfNotExists, dataHandler);
        return dataType;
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

        // The snapshot is a single double. setSnapshot must read it back with readDouble.
        s.write(this.value);
        return s.finish();
    }

    @Override
    void setSnapshot(byte[] snapshot) {
        Deserializer d = DeserializerBuilder.getDefault(snapshot);

        this.value = d.readDouble();
    }

    /**
     * Initialize user data type.
     *
     * @param initValue initValue
     */
    @Override
    void init(Object initValue) {
        // initValue must be a boxed Double. A boxed Integer throws ClassCastException.
        this.value = (double)initValue;
    }

    @Override
    void doUnload() {

    }

    @Override
    String getSummary() {
        return "value: " + value;
    }

    private double incLocal(double count) {
        this.value += count;
        return this.value;
    }

    Object incRemote(double count) {
        RunnableDelivery d = new RunnableDelivery();
        // The old value is read before incLocal changes the field.
        double oldValue = this.value;
        double newValue = this.incLocal(count);
        // This is a Runnable for the handler, or null when delivery is off.
        return d.getRunnableOfIncRemote(oldValue, newValue);
    }

    @Override
    Double getPrintJson() {
        return this.value;
    }

    /**
     * Get a double value of this data type.
     */
    public double get() {
        return this.value;
    }

    /**
     * Increase the value by 1.
     */
    public double inc() {
        return inc(1.0);
    }

    /**
     * Increase this value by given count.
     * @param count increment count.
     * @return increased value.
     */
    public double inc(double count) {
        Object ret = execute(new IncOperation(count));
        // NO_OP means the operation yielded no result, so the current field value is returned.
        return (ret == NO_OP) ? value : (double)ret;
    }

    /**
     * Decease the value by 1.
     */
    public double dec() {
        // The int literal -1 widens to -1.0.
        return inc(-1);
    }

    /**
     * Decrement the value by the given count.
     * @param count decrement count
     * @return decrementd value
     */
    public double dec(double count) {
        // Decrement is sent as a negated increment, so only one operation type exists.
        return inc(-count);
    }

    /**
     * Multiplies the value by the given count.
     * @param count multiplication factor
     * @return multiplied value
     */
    public double multi(double count) {
        double m = 0;
        double d = 0;
        this.readLock.lock();
        try {
            // The product is turned into a delta, so it travels as an increment operation. For
            // example, value 2.5 and count 4 give m = 10.0 and d = 7.5. In floating point, value +
            // d need not equal m exactly.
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
    public double div(double count) {
        double m = 0;
        double d = 0;
        this.readLock.lock();
        try {
            // Division by zero never throws here. A nonzero value gives Infinity or -Infinity, and
            // 0.0 gives NaN, which is then applied as a delta.
            m = this.value / count;
            d = m - this.value;
        } finally {
            this.readLock.unlock();
        }
        return this.inc(d);
    }


    ///////////////////////////////////////////////////////////////////////////
    // INNER CLASS

    /**
     * Operation handler
     */
    public interface OperationHandler extends com.naver.kaleido.OperationHandler {
        void onValueChanged(KaleidoRealCnt datatype, double oldValue, double newValue);
        void onSnapshot(KaleidoRealCnt datatype, double oldValue, double newValue);
    }

    /**
     * RealCnt operation
     */
    final static class IncOperation extends Operation {
        private double value;

        IncOperation(double delta) {
            super(OperationType.REALCNT_INC);
            this.value = delta;
        }
        /**
         * This leaves the delta at 0.0 until setSnapshot reads it.
         */
        public IncOperation() {
            super(OperationType.REALCNT_INC);
        }

        @Override
        byte[] getSnapshot() {
            Serializer s = SerializerBuilder.getDefault();

            s.write(value);
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] snapshot) {
            Deserializer d = DeserializerBuilder.getDefault(snapshot);

            this.value = d.readDouble();
        }

        @Override
        String toStringOfParams() {
            return "delta:" + value;
        }

        @Override
        Object executeLocal(KaleidoDataTypeImpl datatype) {
            KaleidoRealCnt counter = (KaleidoRealCnt)datatype;

            // This returns the new value, which inc casts back to double.
            return counter.incLocal(this.value);
        }

        @Override
        Object executeRemote(KaleidoDataTypeImpl datatype) {
            KaleidoRealCnt counter = (KaleidoRealCnt)datatype;

            // This returns a Runnable or null, not the new value.
            return counter.incRemote(this.value);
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
            super(KaleidoRealCnt.this.opHandler);
        }

        Runnable getRunnableOfIncRemote(final double oldValue, final double newValue) {
            Runnable ret = null;

            // When off() is true, no runnable is built and null is returned.
            if (!this.off()) {
                final OperationHandler handler = (OperationHandler)KaleidoRealCnt.this.opHandler;
                ret = new Runnable() {
                    public void run() {
                        handler.onValueChanged(KaleidoRealCnt.this,
                                oldValue,
                                newValue);
                    }
                };
            }
            return ret;
        }
    }
}
