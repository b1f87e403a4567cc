/*
 * A fixed-size replicated array in which every index holds one CapacityElement value and one
 * timestamp, kept in two parallel structures. Public writes wrap their arguments in a SetOperation
 * or MSetOperation and pass it to execute. The operation's executeLocal path runs setLocal or
 * setAllLocal, which skip the write when the overflow check fails. The executeRemote path runs
 * setRemote or setAllRemote, which apply a value only when its timestamp is newer than the slot's
 * and return a Runnable that notifies the registered OperationHandler. Snapshots store each slot's
 * value and then its timestamp, in index order, and reads take readLock.
 */
package com.naver.kaleido;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public final class KaleidoArray<E> extends CapacityLimitedDataType implements KaleidoDataType, Iterable<E> {

    /**
     * Holds one CapacityElement per index, created by init() with a null value; entries are never
     * added or removed afterwards, so size() stays equal to arraySize.
     */
    private List<CapacityElement> elements;
    /**
     * Runs parallel to elements: timestamps[i] is the timestamp of the last write applied at index
     * i, and it is compared by setRemote and setAllRemote.
     */
    private PrivTimestamp.Timestamp[] timestamps;
    /**
     * Fixed at construction; loops use this field while checkValidArrayIndex uses size(), and the
     * two agree because init() creates exactly this many slots.
     */
    private final int size;
    /**
     * Not final because setTypeClasses can replace it; forReturn and forPrint use it to turn
     * stored values back into E.
     */
    private Class<E> elemClass;

    KaleidoArray(PrivUid.Dtuid dtuid, String key, int clientNum, int arraySize, Class<E> elemClass, PrivDataProperty.DataProperty prop) {
        super(dtuid, key, PrivDataType.FullDataType.ARRAY, new PrivDataTypeSpec.FullDataTypeSpec(elemClass, arraySize),
                clientNum, prop);

        // Sizes above the configured maximum are rejected before any slot storage is allocated.
        if (arraySize > Config.getMaxArraySize()) {
            throw new KaleidoRuntimeException("The size of KaleidoArray cannot be longer than " + Config.getMaxArraySize());
        }

        size = arraySize;
        this.elemClass = elemClass;

        init();
    }

    public static <E> KaleidoArray<E> create(@Nonnull KaleidoClient client, @Nonnull String key, KaleidoAcl acl,
                                             @Nonnull Class<E> elementClass, int size) {
        return create(client, key, acl, elementClass, size, null, null);
    }

    public static <E> KaleidoArray<E> create(@Nonnull KaleidoClient client, @Nonnull String key, KaleidoAcl acl,
                                             @Nonnull Class<E> elementClass, int size, DataHandler<? extends KaleidoDataType> handler) {
        return create(client, key, acl, elementClass, size, null, handler);
    }

    public static <E> KaleidoArray<E> create(@Nonnull KaleidoClient client, @Nonnull String key, KaleidoAcl acl,
                                             @Nonnull Class<E> elementClass, @Nonnull E[] initValue) {
        // The size is taken from initValue.length, so every initial value gets a slot.
        return create(client, key, acl, elementClass, initValue.length, initValue, (DataHandler<? extends KaleidoDataType>) null);
    }

    public static <E> KaleidoArray<E> create(@Nonnull KaleidoClient client, @Nonnull String key, KaleidoAcl acl,
                                             @Nonnull Class<E> elementClass, @Nonnull E[] initValue, DataHandler<? extends KaleidoDataType> handler) {
        return create(client, key, acl, elementClass, initValue.length, initValue, handler);
    }

    /**
     * All create overloads end here: checkCreate validates the key, a new array with a fresh Dtuid
     * and this client's number is built, initial values are copied in, and createCommon receives
     * the finished array. Passing a KaleidoClient that is not a KaleidoClientImpl fails with
     * ClassCastException at the first line.
     */
    public static <E> KaleidoArray<E> create(@Nonnull KaleidoClient client, @Nonnull String key, KaleidoAcl acl,
                                             @Nonnull Class<E> elementClass, int size, E[] initValue, DataHandler<? extends KaleidoDataType> handler) {
        KaleidoClientImpl clientImpl = (KaleidoClientImpl) client;

        checkCreate(clientImpl, key);

        KaleidoArray<E> array = new KaleidoArray<E>(new PrivUid.Dtuid(), key, clientImpl.getClientId().getNum(), size,
                elementClass, createDataProperty(clientImpl, acl));
        // Copies at most min(size, initValue.length) values; for example, size 5 with three
        // initial values fills indices 0 to 2 and leaves 3 and 4 null, and a null initValue leaves
        // all slots null.
        array.init(initValue);

        createCommon(clientImpl, array, handler);
        return array;
    }

    public static <E> KaleidoArray<E> attach(@Nonnull KaleidoClient client, @Nonnull String key,
                                             @Nonnull Class<E> elementClass, int size) {
        return attach(client, key, elementClass, size, null);
    }

    public static <E> KaleidoArray<E> attach(@Nonnull KaleidoClient client, @Nonnull String key,
                                             @Nonnull Class<E> elementClass, int size, DataHandler<? extends KaleidoDataType> handler) {
        // Plain attach passes createIfNotExists as false and uses the client's default ACL.
        return doAttachOrCreate(client, key, elementClass, size, client.getDefaultAcl(), handler, false);
    }

    public static <E> KaleidoArray<E> attachOrCreate(@Nonnull KaleidoClient client, @Nonnull String key, KaleidoAcl acl,
                                             @Nonnull Class<E> elementClass, int size) {
        return doAttachOrCreate(client, key, elementClass, size, acl, null, true);
    }

    public static <E> KaleidoArray<E> attachOrCreate(@Nonnull KaleidoClient client, @Nonnull String key,
                                                     KaleidoAcl acl, @Nonnull Class<E> elementClass, int size,
                                                     DataHandler<? extends KaleidoDataType> handler) {
        return doAttachOrCreate(client, key, elementClass, size, acl, handler, true);
    }

    /**
     * When checkAttach returns an array, that instance is returned unchanged and handler is not
     * reapplied here; otherwise a new empty array is built and attachCommon is told whether it may
     * create the data type.
     */
    private static <E> KaleidoArray<E> doAttachOrCreate(@Nonnull KaleidoClient client, @Nonnull String key,
                                                     @Nonnull Class<E> elementClass, int size, KaleidoAcl acl,
                                                     DataHandler<? extends KaleidoDataType> handler, boolean createIfNotExists) {
        KaleidoClientImpl kaleido = (KaleidoClientImpl)client;

        KaleidoArray<E> array = (KaleidoArray<E>) checkAttach(kaleido, key, DataType.ARRAY,
                new PrivDataTypeSpec.FullDataTypeSpec(elementClass, size), handler, createIfNotExists);
        if (array != null)
            return array;

        array = new KaleidoArray<E>(new PrivUid.Dtuid(), key, kaleido.getClientId().getNum(), size,
                elementClass, createDataProperty(kaleido, acl));
        attachCommon(kaleido, array, createIfNotExists, handler);
        return array;
    }

    /**
     * Primitive arrays are boxed one element at a time through reflection, so int[]{1, 2} becomes
     * Object[]{Integer 1, Integer 2}. Reference arrays are only cast, so the result is the same
     * array object as the input. The only caller shown, equals, checks isArray first.
     */
    static Object[] convertToObjectArray(Object array) {
        Object[] os;

        Class ofArray = array.getClass().getComponentType();
        if (ofArray.isPrimitive()) {
            List<Object> ar = new ArrayList<Object>();
            int length = Array.getLength(array);
            for (int i = 0; i < length; i++) {
                ar.add(Array.get(array, i));
            }
            os = ar.toArray();
        } else {
            os = (Object[]) array;
        }

        return os;
    }

    /**
     * Allocates every slot with a null value and Timestamp.oldest, which is the baseline that
     * later remote writes are compared against.
     */
    private void init() {
        timestamps = new PrivTimestamp.Timestamp[size];
        elements = new ArrayList<CapacityElement>(size);
        for (int i = 0; i < size; i++) {
            elements.add(new CapacityElement(this, null));
            timestamps[i] = PrivTimestamp.Timestamp.oldest;
        }
    }

    @Override
    void init(Object initValue) {
        if (initValue != null) {
            E[] eArray = (E[]) initValue;
            for (int i = 0; i < size && i < eArray.length; i++) {
                elements.get(i).set(GenericUtil.forStore(eArray[i]));
            }
        }
    }

    @Override
    void doUnload() {
        for (CapacityElement ce : elements) {
            ce.remove();
        }
        timestamps = null;
    }

    @Override
    String getSummary() {
        return "-";
    }

    /**
     * Callbacks for changes applied by remote operations; values reach them converted by
     * forReturn, and onSetAll receives equal-length old and new lists beginning at index.
     */
    public interface OperationHandler<E> extends com.naver.kaleido.OperationHandler {
        void onSnapshot(KaleidoArray<E> kaleidoArray, E[] oldSnapshot, E[] newSnapshot);

        void onSet(KaleidoArray<E> kaleidoArray, int index, E oldValue, E newValue);

        void onSetAll(KaleidoArray<E> kaleidoArray, int index, List<E> oldValues, List<E> newValues);
    }

    /**
     * Returns the previous value, or null when execute yields NO_OP, for example when setLocal
     * rejects the write for overflow; a previous value of null also yields null, so the two cases
     * cannot be told apart.
     */
    public E set(int index, E e) {
        checkValidArrayIndex(index);
        SetOperation set = new SetOperation(index, e);

        Object ret = execute(set);
        return ret != NO_OP ? (E)ret : null;
    }

    /**
     * Values are truncated to fit the array. For example, with size 5, index 3 and four values, i
     * takes 3 and 4 and stops at 5, so only two values are sent. An empty collection produces an
     * operation with an empty list, and the result of execute is discarded.
     */
    public void setAll(int index, Collection<E> c) {
        checkValidArrayIndex(index);

        List<E> setList = new ArrayList<E>();
        int i = index;
        for (E e : c) {
            // The post-increment tests the slot for the current value before moving on.
            if (i++ >= size)
                break;
            setList.add(e);
        }

        MSetOperation mset = new MSetOperation(index, (Collection)setList);

        execute(mset);
    }

    private void checkValidArrayIndex(int index) {
        // Valid indexes are 0 to size() - 1; the exception carries no message.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException();
        }
    }

    public E get(int index) {
        // The index is checked before the lock is taken, which is safe because the size never
        // changes.
        checkValidArrayIndex(index);
        readLock.lock();
        try {
            return GenericUtil.<E>forReturn(elements.get(index).get(), elemClass);
        } finally {
            readLock.unlock();
        }
    }

    public int size() {
        return elements.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (obj.getClass().isArray()) {
            Object[] array = convertToObjectArray(obj);

            if (size() != array.length) {
                return false;
            } else {
                for (int i = 0; i < size; i++) {
                    Object thisE = elements.get(i).get();
                    if (thisE == null) {
                        if (array[i] != null)
                            return false;
                    } else {
                        if (!thisE.equals(array[i]))
                            return false;
                    }
                }
            }
        } else {
            if (!(obj instanceof KaleidoArray)) {
                return false;
            }

            KaleidoArray<?> other = (KaleidoArray<?>) obj;
            if (size() != other.size()) {
                return false;
            }

            for (int i = 0; i < size; i++) {
                Object thisE = elements.get(i).get();
                if (thisE == null) {
                    if (other.elements.get(i).get() != null)
                        return false;
                } else {
                    if (!thisE.equals(other.elements.get(i).get()))
                        return false;
                }
            }
        }

        return true;
    }

    @Nonnull
    @Override
    public Iterator<E> iterator() {
        return new ArrayItrator(0);
    }

    /**
     * Walks the slots from the given index without taking readLock; hasNext is false once index
     * reaches size.
     */
    class ArrayItrator implements Iterator<E> {
        private int index;

        ArrayItrator(int index) {
            this.index = index;
        }

        @Override
        public boolean hasNext() {
            return (index != size) ? true : false;
        }

        @Override
        public E next() {
            // Calling next after the last slot throws IndexOutOfBoundsException from
            // checkValidArrayIndex.
            checkValidArrayIndex(index);
            return GenericUtil.<E>forReturn(elements.get(index++).get(), elemClass);
        }

        @Override
        public void remove() {
            // Removal is rejected because the array has a fixed number of slots.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public <H extends com.naver.kaleido.OperationHandler> void setRemoteOperationHandler(H handler) {
        if (handler instanceof OperationHandler) {
            this.opHandler = handler;
        }
    }

    @Override
    public E[] getAsNativeObject() {
        readLock.lock();
        try {
            return getAsNativeObjectWithNoLock();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    E[] getAsNativeObjectWithNoLock() {
        // Array.newInstance builds a real array of elemClass, so callers get a typed E[] rather
        // than Object[].
        E[] oArr = (E[]) Array.newInstance(elemClass, size);
        int i = 0;
        for (CapacityElement o : elements)
            oArr[i++] = GenericUtil.<E>forReturn(o.get(), elemClass);
        return oArr;
    }

    @Override
    Object[] getPrintJson() {
        Object[] array;

        readLock.lock();
        try {
            CapacityElement[] objArray = new CapacityElement[elements.size()];
            objArray = elements.toArray(objArray);

            List<Object> eArray = new ArrayList<Object>();
            for (CapacityElement o : objArray)
                eArray.add(GenericUtil.<E>forPrint(o.get(), elemClass));

            array = new Object[eArray.size()];
            array = eArray.toArray(array);
        } finally {
            readLock.unlock();
        }
        return array;
    }

    @Override
    Runnable getSnapshotOperationHandlerRunnable(Object oldSnapshot) {
        final OperationHandler<E> handler = (OperationHandler<E>) opHandler;
        final E[] oldSnap = (E[])oldSnapshot;
        final E[] newSnap = getAsNativeObjectWithNoLock();

        return new Runnable() {
            @Override
            public void run() {
                handler.onSnapshot(KaleidoArray.this, oldSnap, newSnap);
            }
        };
    }

    /**
     * Last-writer-wins per slot: an equal or older timestamp is rejected, so replaying the same
     * operation is a no-op. For example, a slot at ts 7 rejects ts 5 and ts 7 but accepts ts 9.
     * Unlike setLocal, no overflow check is made.
     */
    private Object setRemote(int index, Object e, PrivTimestamp.Timestamp ts) {
        if (timestamps[index] != null && timestamps[index].compareTo(ts) >= 0) {
            return NO_OP;
        }

        // Built before the write, so it captures the opHandler current at this moment.
        RunnableDelivery runnableDelivery = new RunnableDelivery();
        Object oldE = elements.get(index).set(e);
        timestamps[index] = ts;

        // The returned Runnable is null when the delivery is off, otherwise it calls onSet with
        // both values converted by forReturn.
        return runnableDelivery.getRunnableOfSetRemote(index, oldE, e);
    }

    /**
     * Each slot in range is decided on its own. For example, with index 2 and setList [a, b],
     * where slot 2 already has a newer timestamp and slot 3 an older one, only slot 3 changes and
     * newValues is [old2, b]. NO_OP is returned only when no slot accepted a value.
     */
    private Object setAllRemote(int index, List<Object> setList, PrivTimestamp.Timestamp ts) {
        boolean isSet = false;
        RunnableDelivery runnableDelivery = new RunnableDelivery();
        List<Object> oldValues = new ArrayList<Object>();
        List<Object> newValues = new ArrayList<Object>();

        for (int i = index, j = 0; i < size && j < setList.size(); i++, j++) {
            oldValues.add(j, elements.get(i).get());
            // newValues starts as a copy of the old values and is overwritten only where the
            // incoming value is applied, so both lists cover the whole range.
            newValues.add(j, elements.get(i).get());
            if (timestamps[i] == null || timestamps[i].compareTo(ts) < 0) {
                elements.get(i).set(setList.get(j));
                newValues.set(j, setList.get(j));
                timestamps[i] = ts;
                isSet = true;
            }
        }

        return (isSet) ?
                runnableDelivery.getRunnableOfMSetRemote(index, oldValues, newValues) :
                NO_OP;
    }

    @Override
    byte[] getSnapshot() {
        PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();

        int i = 0;
        for (CapacityElement e : elements) {
            GenericUtil.encode(s, e.get());
            s.write(timestamps[i++]);
        }
        return s.finish();
    }

    @Override
    void setSnapshot(byte[] bytes) {
        PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
        int index = 0;

        while (d.hasMore()) {
            Object e = GenericUtil.decode(d);
            elements.get(index).set(e);
            timestamps[index++] = d.readTimestamp();
        }
    }

    /**
     * Returns the previous value in forReturn form as the operation result. When
     * overflowWhenReplaceElement reports overflow, the slot is left unchanged and NO_OP is
     * returned. Local writes do not compare timestamps, so they always overwrite the slot's
     * timestamp.
     */
    private Object setLocal(int index, Object e, PrivTimestamp.Timestamp ts) {
        Object oldE = GenericUtil.<E>forReturn(elements.get(index).get(), elemClass);

        if (overflowWhenReplaceElement(oldE, e)) {
            oldE = NO_OP;
        } else {
            elements.get(index).set(e);
            timestamps[index] = ts;
        }

        return oldE;
    }

    /**
     * All or nothing: the overflow check covers the whole batch, so either every slot in range
     * takes its value and timestamp and the result is true, or nothing changes and the result is
     * NO_OP.
     */
    private Object setAllLocal(int index, List<Object> setList, PrivTimestamp.Timestamp ts) {
        List<Object> oldEs = new ArrayList<Object>();

        for (int i = index, j = 0; i < size && j < setList.size(); i++, j++) {
            oldEs.add(elements.get(i).get());
        }

        Object result;
        if (overflowWhenReplaceElements(oldEs, setList)) {
            result = NO_OP;
        } else {
            for (int i = index, j = 0; i < size && j < setList.size(); i++, j++) {
                elements.get(i).set(setList.get(j));
                timestamps[i] = ts;
            }
            result = true;
        }

        return result;
    }

    @Override
    String getInternalState() {
        StringBuilder sb = new StringBuilder();
        readLock.lock();
        try {
            for (int i = 0; i < size; i++) {
                sb.append(timestamps[i]).append(" ").append(i).append(":").append(elements.get(i).get()).append("\n");
            }
        } finally {
            readLock.unlock();
        }
        return sb.toString();
    }

    @Override
    void setTypeClasses(PrivDataTypeSpec.FullDataTypeSpec typeSpec) {
        elemClass = (Class<E>)typeSpec.getValueClass();
    }

    String getAsJsonString() {
        // Serializes the DatatypeJson wrapper built from this array with a default Gson instance.
        Gson gson = new GsonBuilder().create();
        PrivKaleidoData.KaleidoDataTypeImpl.DatatypeJson datatypeJson = new PrivKaleidoData.KaleidoDataTypeImpl.DatatypeJson(this);
        return gson.toJson(datatypeJson);
    }

    /**
     * Carries one index and one value already in stored form, plus the inherited ts. The
     * no-argument constructor leaves the fields empty so that setSnapshot can fill them.
     */
    static final class SetOperation extends PrivOperations.Operation {
        private Object element;
        private int index;

        SetOperation(int index, Object e) {
            super(PrivOperationType.OperationType.ARRAY_SET);
            this.element = GenericUtil.forStore(e);
            this.index = index;
        }

        SetOperation() {
            super(PrivOperationType.OperationType.ARRAY_SET);
        }

        @Override
        byte[] getSnapshot() {
            PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
            // Wire order is index, value, timestamp, and setSnapshot must read the fields in the
            // same order.
            s.write(index);
            GenericUtil.encode(s, element);
            s.write(ts);
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            index = d.readInt();
            element = GenericUtil.decode(d);
            ts = d.readTimestamp();
        }

        @Override
        String toStringOfParams() {
            return "[" + ts + "]" + index + "," + element;
        }

        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            KaleidoArray<?> array = (KaleidoArray<?>) datatype;
            return array.setLocal(index, element, ts);
        }

        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            KaleidoArray<?> array = (KaleidoArray<?>) datatype;
            return array.setRemote(index, element, ts);
        }
    }

    /**
     * Carries a start index and a list of values, each converted by forStore in the constructor.
     */
    final static class MSetOperation extends PrivOperations.Operation {
        private List<Object> setList;
        private int index;

        MSetOperation(int index, Collection<Object> setList) {
            super(PrivOperationType.OperationType.ARRAY_MSET);
            this.setList = new ArrayList<Object>();
            for (Object e : setList) {
                this.setList.add(GenericUtil.forStore(e));
            }
            this.index = index;
        }

        MSetOperation() {
            super(PrivOperationType.OperationType.ARRAY_MSET);
        }

        @Override
        byte[] getSnapshot() {
            PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
            s.write(index);
            // The timestamp is written before the values because the number of values is not
            // stored; setSnapshot reads values until the input runs out, so they must come last.
            s.write(ts);
            for (Object e : setList) {
                GenericUtil.encode(s, e);
            }
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            index = d.readInt();
            setList = new ArrayList<Object>();
            // Reads the timestamp before the loop, matching the order written by getSnapshot.
            ts = d.readTimestamp();
            while (d.hasMore()) {
                Object e = GenericUtil.decode(d);
                setList.add(e);
            }
        }

        @Override
        String toStringOfParams() {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(ts).append("] ").append(index).append(",{ ");
            for (Object e : setList) {
                sb.append(e).append(" ");
            }
            sb.append("}");
            return sb.toString();
        }

        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            KaleidoArray<?> array = (KaleidoArray<?>) datatype;
            return array.setAllLocal(index, setList, ts);
        }

        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            KaleidoArray<?> array = (KaleidoArray<?>) datatype;
            return array.setAllRemote(index, setList, ts);
        }
    }

    /**
     * Captures the enclosing array's opHandler at construction; both factory methods return null
     * when off() is true, otherwise a Runnable that calls the matching handler method.
     */
    class RunnableDelivery extends BaseRunnableDelivery {
        RunnableDelivery() {
            super(KaleidoArray.this.opHandler);
        }

        Runnable getRunnableOfSetRemote(final int index, Object oldValue, Object newValue) {
            if (off()) {
                return null;
            }

            final OperationHandler<E> handler = (OperationHandler<E>) KaleidoArray.this.opHandler;
            final E oldV = GenericUtil.<E>forReturn(oldValue, KaleidoArray.this.elemClass);
            final E newV = GenericUtil.<E>forReturn(newValue, KaleidoArray.this.elemClass);

            return new Runnable() {
                @Override
                public void run() {
                    handler.onSet(KaleidoArray.this, index, oldV, newV);
                }
            };
        }

        /**
         * Converts both lists element by element with forReturn; they have the same length because
         * setAllRemote fills them together.
         */
        Runnable getRunnableOfMSetRemote(final int index, List<Object> oldV, List<Object> newV) {
            if (off()) {
                return null;
            }

            final OperationHandler<E> handler = (OperationHandler<E>) KaleidoArray.this.opHandler;
            final List<E> oldValues = new ArrayList<E>();
            final List<E> newValues = new ArrayList<E>();

            for (int i = 0; i < oldV.size(); i++) {
                oldValues.add(i, GenericUtil.<E>forReturn(oldV.get(i), KaleidoArray.this.elemClass));
                newValues.add(i, GenericUtil.<E>forReturn(newV.get(i), KaleidoArray.this.elemClass));
            }

            return new Runnable() {
                @Override
                public void run() {
                    handler.onSetAll(KaleidoArray.this, index, oldValues, newValues);
                }
            };
        }
    }
}
