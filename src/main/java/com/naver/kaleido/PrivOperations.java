/*
 * Defines the control operations a datatype records besides its own edits: creating, deleting,
 * snapshotting, changing properties, reporting errors and carrying an operation queue pack with a
 * checkpoint. Each concrete class extends the abstract Operation, which holds the type, data state
 * and id. Operation.toBytes writes a header followed by the subclass's getSnapshot bytes.
 * Operation.decode reads that header, builds the class registered for the type byte through its
 * no-arg constructor, and passes the remaining bytes to setSnapshot. executeLocal and
 * executeRemote apply an operation to a KaleidoDataTypeImpl, mostly by changing its state,
 * snapshot or property, and return true, null or NO_OP.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static nested classes, so every operation type shares this class's package-private
 * access.
 */
class PrivOperations {

    /**
     * Carries a data state, an operation queue pack and a checkpoint as one unit; applying it
     * locally does nothing and remotely just returns true, so its value lies in what the getters
     * expose.
     */
    static public final class OpQueuePackOperation extends Operation {
        PrivOpQueuePack.OpQueuePack opqp;
        FullDataState state;
        PrivCheckPoint.CheckPoint cp;

        public OpQueuePackOperation(FullDataState state, PrivOpQueuePack.OpQueuePack opqp, PrivCheckPoint.CheckPoint cp) {
            super(PrivOperationType.OperationType.OPQUEUEPACK);
            this.state = state;
            this.opqp = opqp;
            // A clone is stored, so this operation does not share the caller's checkpoint
            // instance.
            this.cp = cp.clone();
        }

        /**
         * Used by Operation.decode through reflection; the fields stay null until setSnapshot
         * fills them, so the getters and toStringOfParams must not run before that.
         */
        public OpQueuePackOperation() {
            super(PrivOperationType.OperationType.OPQUEUEPACK);
        }

        @Override
        byte[] getSnapshot() {
            // Layout: state code, then the pack bytes, then the checkpoint bytes; setSnapshot
            // reads one byte and two byte arrays back in exactly this order.
            PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
            s.write(this.state.getCode());
            s.write(this.opqp.toBytes());
            s.write(this.cp.toBytes());
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            this.state = FullDataState.fromCode(d.readByte());
            this.opqp = PrivOpQueuePack.OpQueuePack.fromBytes(d.readByteArray());
            this.cp = PrivCheckPoint.CheckPoint.fromBytes(d.readByteArray());

        }

        PrivCheckPoint.CheckPoint getCheckPoint() {
            return this.cp;
        }

        PrivOpQueuePack.OpQueuePack getOpQueuePack() {
            return this.opqp;
        }

        FullDataState getFullDataState() {
            return this.state;
        }

        @Override
        String toStringOfParams() {
            return "state:" + this.state + " CP:" + this.cp + " OpQueuePack:" + this.opqp.toString();
        }

        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // Kind of No Operation
            return null;
        }

        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            return true;
        }
    }

    /**
     * Transfers a datatype's whole serialized content, its property bytes and a server Lamport
     * value; only executeRemote changes anything.
     */
    static public final class SnapshotOperation extends Operation {
        private byte[] snapshot;
        private byte[] prop;
        private long serverLamport;

        public SnapshotOperation(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // Delegates with a server Lamport of 0.
            this(datatype, 0);
        }

        /**
         * The snapshot is a fresh one-byte array rather than null, so executeRemote still takes
         * its apply branch; epoch and Lamport stay as the new OperationId has them.
         */
        public SnapshotOperation(PrivDataProperty.DataProperty property, long serverLamport) {
            super(PrivOperationType.OperationType.SNAPSHOT);
            this.snapshot = new byte[1];
            this.prop = property.toBytes(false);
            this.serverLamport = serverLamport;
        }

        public SnapshotOperation(PrivKaleidoData.KaleidoDataTypeImpl datatype, long lamport) {
            super(PrivOperationType.OperationType.SNAPSHOT);
            // Copies epoch and Lamport from the datatype into this operation's id so that
            // executeRemote can later restore them on the receiving datatype.
            this.setEpoch(datatype.getEpoch());
            this.setLamport(datatype.getLamport());
            this.snapshot = datatype.getSnapshot();
            this.serverLamport = lamport;
            // Property bytes use toBytes(false), the same flag CreateOperation uses and
            // PropertyOperation does not.
            this.prop = datatype.getProperty().toBytes(false);
        }

        public SnapshotOperation() {
            super(PrivOperationType.OperationType.SNAPSHOT);
        }

        public byte[] getProperty() {
            return this.prop;
        }

        public byte[] getSnapshotWithoutMeta() {
            return this.snapshot;
        }

        @Override
        public byte[] getSnapshot() {
            // Layout: raw snapshot, server Lamport as a long, property bytes; setSnapshot must
            // read the same three fields in the same order.
            PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
            s.write(this.snapshot);
            s.write(this.serverLamport);
            s.write(this.prop);
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            this.snapshot = d.readByteArray();
            this.serverLamport = d.readLong();
            this.prop = d.readByteArray();

        }

        long getServerLamport() {
            return serverLamport;
        }

        @Override
        public String toStringOfParams() {
            return "size:" + this.snapshot.length;
        }


        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            return true;
        }


        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // A null snapshot yields NO_OP and leaves the datatype untouched. Otherwise the
            // snapshot, checkpoint Lamport, property, Lamport and epoch are all overwritten from
            // this operation.
            Object o;
            if (this.snapshot != null) {
                datatype.setSnapshot(this.snapshot);
                // The server Lamport goes to the checkpoint, while the id's Lamport becomes the
                // datatype's own Lamport, so the two values end up in different places.
                datatype.getCheckPoint().setLamport(this.serverLamport);
                datatype.setProperty(this.prop);
                datatype.setLamport(this.getLamport());
                datatype.setEpoch(this.getEpoch());
                o = true;
            } else {
                o = PrivKaleidoData.KaleidoDataTypeImpl.NO_OP;
            }

            return o;
        }
    }


    /**
     * Requests changes to a datatype's property: public ACE, per-user and group ACLs, custom
     * entries and owner, each stamped with this operation's ts.
     */
    static public final class PropertyOperation extends Operation {
        PrivDataProperty.DataProperty property;

        PropertyOperation(PrivDataProperty.DataProperty property) {
            super(PrivOperationType.OperationType.PROPERTY);
            this.property = property;
        }

        PropertyOperation() {
            super(PrivOperationType.OperationType.PROPERTY);
        }

        /**
         * Builds a property holding one custom key/value at the oldest timestamp, with nullOne and
         * nulls for the other arguments. The map is a mutable HashMap because applying the
         * operation removes rejected entries from it.
         */
        static PropertyOperation createForCustom(String key, String value) {
            Map<String, PrivDataProperty.Custom> custom = new HashMap<>();
            custom.put(key, new PrivDataProperty.Custom(value, PrivTimestamp.Timestamp.oldest));
            PrivDataProperty.DataProperty property = new PrivDataProperty.DataProperty(PrivUid.Dtuid.nullOne, null, null, null, custom);
            return new PropertyOperation(property);
        }

        public PrivDataProperty.DataProperty getProperty() {
            return this.property;
        }

        public PrivTimestamp.Timestamp getTimestamp() {
            return this.ts;
        }

        @Override
        byte[] getSnapshot() {
            // Unlike the other operations, the timestamp is serialized here. Because decode calls
            // setOpId before setSnapshot, the ts read back replaces the one built from the id.
            PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
            s.write(this.property.toBytes(true));
            s.write(this.ts);
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            this.property = PrivDataProperty.DataProperty.fromBytes(d.readByteArray(), true);
            this.ts = d.readTimestamp();

        }

        @Override
        String toStringOfParams() {
            return this.ts + property.toString();
        }

        /**
         * Every part is tried even after one has taken effect, so all changes are attempted.
         * Returns NO_OP only when none of the public ACE, ACLs, custom entries or owner changed
         * anything, otherwise true.
         */
        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            PrivDataProperty.DataProperty dataProperty = datatype.getProperty();
            boolean noOp = true;
            PrivKaleidoAce.Ace publicAce = this.property.getPublicAce();
            if (publicAce != null) {
                // updatePublicAce returns true when the change took effect, the opposite sense
                // from the apply helpers below, which return true when nothing applied.
                if (dataProperty.updatePublicAce(PublicPermission.fromCode(publicAce.getCode()), this.ts)) {
                    noOp = false;
                }
            }
            // Example: a user ACL of {u1, u2} where only u1 is accepted leaves the map as {u1}, so
            // the helper returns false and noOp becomes false; if both are rejected, the map
            // empties and noOp stays unchanged.
            if (!applyLocalAcl(dataProperty, this.property.getPermittedUserAcl(), this.ts, false)) {
                noOp = false;
            }
            if (!applyLocalAcl(dataProperty, this.property.getGroupAcl(), this.ts, true)) {
                noOp = false;
            }
            if (!applyLocalCustom(dataProperty, this.property.getCustom(), this.ts)) {
                noOp = false;
            }
            if (!this.applyOwner(dataProperty, this.property.getOwner())) {
                noOp = false;
            }
            return noOp ? PrivKaleidoData.KaleidoDataTypeImpl.NO_OP : true;
        }

        /**
         * Returns true when there is no owner to apply, either null or nullOne. Any other owner is
         * set unconditionally and counts as a change, even if it equals the current owner.
         */
        private boolean applyOwner(PrivDataProperty.DataProperty dataProperty, PrivUid.Dtuid owner) {
            boolean noOwner;
            if (owner == null || owner.equals(PrivUid.Dtuid.nullOne)) {
                noOwner = true;
            } else {
                dataProperty.setOwner(owner);
                noOwner = false;
            }
            return noOwner;
        }

        /**
         * Same contract as applyLocalAcl, for custom entries: true when the map is null, empty or
         * every update was rejected, and rejected keys are removed from this operation's map.
         */
        private boolean applyLocalCustom(PrivDataProperty.DataProperty dataProperty, Map<String, PrivDataProperty.Custom> custom, PrivTimestamp.Timestamp ts) {
            if (custom != null) {
                List<String> notApplied = new ArrayList<>();
                for (String key : custom.keySet()) {
                    if (!dataProperty.updateCustom(key, custom.get(key).config, ts)) {
                        notApplied.add(key);
                    }
                }
                // Removal happens in a second pass because removing entries while iterating a
                // keySet fails fast for standard maps such as HashMap.
                for (String key : notApplied) {
                    custom.remove(key);
                }
                if (custom.size() > 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns true when nothing took effect: the map is null, empty, or every entry was
         * rejected. Rejected entries are removed from this operation's own map, so afterwards it
         * holds only the entries that were applied. isGroup picks the group ACL instead of the
         * per-user one.
         */
        private boolean applyLocalAcl(PrivDataProperty.DataProperty dataProperty, Map<PrivUid.Dtuid, PrivKaleidoAce.Ace> acl, PrivTimestamp.Timestamp ts, boolean isGroup) {
            if (acl != null) {
                List<PrivUid.Dtuid> notApplied = new ArrayList<>();
                for (PrivUid.Dtuid uid : acl.keySet()) {
                    PrivKaleidoAce.Ace ace = acl.get(uid);
                    PrivPermission.FullPermission rw = PrivPermission.FullPermission.fromCode(ace.getCode());
                    boolean applied = isGroup ? dataProperty.updateGroupAcl(uid, rw, ts) : dataProperty.updatePermittedUserAcl(uid, rw, ts);
                    if (!applied) {
                        notApplied.add(uid);
                    }
                }
                // Rejected keys are gathered first and removed afterwards, avoiding modification
                // of the map during keySet iteration.
                for (PrivUid.Dtuid uid : notApplied) {
                    acl.remove(uid);
                }
                if (acl.size() > 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Applies every entry to the per-user ACL, ignoring whether each update took effect and
         * leaving the map unchanged.
         */
        private void applyRemoteAcl(PrivDataProperty.DataProperty dataProperty, Map<PrivUid.Dtuid, PrivKaleidoAce.Ace> acl, PrivTimestamp.Timestamp ts) {
            if (acl != null) {
                for (PrivUid.Dtuid uid : acl.keySet()) {
                    PrivKaleidoAce.Ace ace = acl.get(uid);
                    dataProperty.updatePermittedUserAcl(uid, PrivPermission.FullPermission.fromCode(ace.getCode()), ts);
                }
            }
        }

        /**
         * Applies every custom entry without checking results and without removing rejected keys
         * from the map.
         */
        private void applyRemoteCustom(PrivDataProperty.DataProperty dataProperty, Map<String, PrivDataProperty.Custom> custom, PrivTimestamp.Timestamp ts) {
            if (custom != null) {
                for (String key : custom.keySet()) {
                    dataProperty.updateCustom(key, custom.get(key).config, ts);
                }
            }
        }

        /**
         * Runs the same steps as executeLocal, including the local helpers, so a received
         * operation is also stripped of rejected entries and returns NO_OP when nothing changed.
         */
        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            PrivDataProperty.DataProperty dataProperty = datatype.getProperty();
            boolean noOp = true;
            PrivKaleidoAce.Ace publicAce = this.property.getPublicAce();
            if (publicAce != null) {
                if (dataProperty.updatePublicAce(PublicPermission.fromCode(publicAce.getCode()), this.ts)) {
                    noOp = false;
                }
            }
            if (!applyLocalAcl(dataProperty, this.property.getPermittedUserAcl(), this.ts, false)) {
                noOp = false;
            }
            if (!applyLocalAcl(dataProperty, this.property.getGroupAcl(), this.ts, true)) {
                noOp = false;
            }
            if (!applyLocalCustom(dataProperty, this.property.getCustom(), this.ts)) {
                noOp = false;
            }
            if (!this.applyOwner(dataProperty, this.property.getOwner())) {
                noOp = false;
            }
            return noOp ? PrivKaleidoData.KaleidoDataTypeImpl.NO_OP : true;
        }
    }


    /**
     * Carries a FullDataResult; executing it changes nothing and always returns true, so it
     * matters only through getResult and getAsJsonObject.
     */
    static public final class ErrorOperation extends Operation {
        PrivDataResult.FullDataResult result;

        public ErrorOperation(PrivDataResult.FullDataResult result) {
            super(PrivOperationType.OperationType.ERROR);
            this.result = result;
        }

        public ErrorOperation() {
            super(PrivOperationType.OperationType.ERROR);
        }

        @Override
        byte[] getSnapshot() {
            PrivSerializer.Serializer serializer = PrivSerializer.SerializerBuilder.getDefault();
            // Only the result code is written; setSnapshot reads it back as an int and maps it
            // with fromNum.
            serializer.write(this.result.getCode());
            return serializer.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer deserializer = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            this.result = PrivDataResult.FullDataResult.fromNum(deserializer.readInt());

        }

        @Override
        public String toStringOfParams() {
            return this.result.name();
        }

        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            return true;
        }

        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            return true;
        }

        public PrivDataResult.FullDataResult getResult() {
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            boolean ret = false;
            if (super.equals(obj) && (obj instanceof ErrorOperation)) {
                ErrorOperation other = (ErrorOperation) obj;
                // Besides the base match on type, data state and id, both results must be the same
                // instance.
                if (this.result == other.result) {
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        public JsonObject getAsJsonObject() {
            JsonObject jo = super.getAsJsonObject();
            jo.addProperty("ErrMsg", this.result.getMessage());
            return jo;
        }

        @Override
        public int hashCode() {
            // Adds the result's hash to a fixed base; operations that are equal share a result and
            // so share a hash.
            return 13135 + this.result.hashCode();
        }

    }


    /**
     * Carries no parameters: its encoded form is the header alone, and setSnapshot ignores its
     * input.
     */
    static public final class DeleteOperation extends Operation {

        public DeleteOperation() {
            super(PrivOperationType.OperationType.DELETE);
        }

        @Override
        byte[] getSnapshot() {
            PrivSerializer.Serializer serializer = PrivSerializer.SerializerBuilder.getDefault();
            return serializer.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {

        }

        @Override
        public String toStringOfParams() {
            return "";
        }

        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // LOCALLY_STORED becomes MEMORY_ONLY when the state code is ERR_CREATE_KEY_CONFLICT
            // and LOCAL_DELETING otherwise. ATTACHED becomes DELETING. Any other state is left as
            // is, and true is returned in every case.
            switch (datatype.getFullState()) {
                case LOCALLY_STORED:
                    if (datatype.getStateCode() == OnState.Code.ERR_CREATE_KEY_CONFLICT) {
                        datatype.updateFullState(FullDataState.MEMORY_ONLY);
                    } else {
                        datatype.updateFullState(FullDataState.LOCAL_DELETING);
                    }
                    break;
                case ATTACHED:
                    datatype.updateFullState(FullDataState.DELETING);
            }
            return true;
        }

        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // A received delete drops the datatype to MEMORY_ONLY whatever its current state.
            datatype.updateFullState(FullDataState.MEMORY_ONLY);
            return true;
        }
    }

    /**
     * Captures the datatype's snapshot and property bytes at construction so executeRemote can
     * rebuild that content on another datatype.
     */
    static public final class CreateOperation extends Operation {
        byte[] snapshot;
        byte[] prop;

        public CreateOperation(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            super(PrivOperationType.OperationType.CREATE);
            this.snapshot = datatype.getSnapshot();
            this.prop = datatype.getProperty().toBytes(false);
        }

        public CreateOperation() {
            super(PrivOperationType.OperationType.CREATE);
        }

        @Override
        byte[] getSnapshot() {
            PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
            s.write(this.snapshot);
            s.write(this.prop);
            return s.finish();
        }

        @Override
        void setSnapshot(byte[] bytes) {
            PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
            this.snapshot = d.readByteArray();
            this.prop = d.readByteArray();
        }

        @Override
        public String toStringOfParams() {
            return this.getAsJsonObject().toString();
        }

        @Override
        Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // Only states other than MEMORY_ONLY, ATTACHED and ATTACHING_OR_CREATING move to
            // LOCALLY_STORED; for example, an ATTACHED datatype keeps its state.
            if (datatype.getFullState() != FullDataState.MEMORY_ONLY && datatype.getFullState() != FullDataState.ATTACHED && datatype.getFullState() != FullDataState.ATTACHING_OR_CREATING) {
                datatype.updateFullState(FullDataState.LOCALLY_STORED);
            }
            return true;
        }

        @Override
        Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype) {
            // Snapshot and property are applied first. The state then becomes ATTACHED, unless the
            // datatype is MEMORY_ONLY, which stays as it is.
            datatype.setSnapshot(this.snapshot);
            datatype.setProperty(this.prop);
            if (datatype.getFullState() != FullDataState.MEMORY_ONLY) {
                datatype.updateFullState(FullDataState.ATTACHED);
            }
            return true;
        }

        public PrivDataProperty.DataProperty getProperty() {
            // Decodes the stored bytes anew on every call, so changes to the returned object are
            // lost unless passed back through setProperty.
            return PrivDataProperty.DataProperty.fromBytes(this.prop, false);
        }

        public void setProperty(PrivDataProperty.DataProperty prop) {
            this.prop = prop.toBytes(false);
        }

        @Override
        public JsonObject getAsJsonObject() {

            JsonObject jo = super.getAsJsonObject();
            // Adds the snapshot length to the base JSON; toStringOfParams prints this object.
            jo.addProperty("length", this.snapshot.length);
            return jo;
        }

        @Override
        public boolean equals(Object obj) {
            boolean ret = false;
            if (super.equals(obj) && (obj instanceof CreateOperation)) {
                CreateOperation other = (CreateOperation) obj;
                // Compares snapshot contents with Arrays.equals but not the property bytes, so two
                // creates that differ only in property are equal; hashCode uses Arrays.hashCode to
                // match.
                if (Arrays.equals(this.snapshot, other.snapshot)) {
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        public int hashCode() {
            return 13135 + Arrays.hashCode(snapshot);
        }
    }


    /**
     * Base of every operation: holds the type, the data state carried in the encoding, the
     * OperationId through which epoch, Lamport, client number and sequence are read and written,
     * and a separate local Lamport and timestamp.
     */
    static public abstract class Operation {
        /**
         * Set by setOpId from the id; PropertyOperation uses it to stamp updates.
         */
        protected PrivTimestamp.Timestamp ts;

        /**
         * Starts at zero and is set from the id's Lamport by setOpId; it can then diverge through
         * setLocalLamport. It is printed by toString but not compared by equals.
         */
        private long localLamport;
        private PrivOperationType.OperationType opType;
        private FullDataState dataState;
        private OperationId id;

        Operation(PrivOperationType.OperationType opType) {
            this.opType = opType;
            // New operations start in ATTACHING with a fresh OperationId; decode replaces both
            // with the encoded values.
            this.dataState = FullDataState.ATTACHING;
            this.id = new OperationId();
        }

        /**
         * Reads the header toBytes writes: type byte, data-state byte, id bytes, then the
         * parameter bytes. The type byte selects the class, which needs a no-arg constructor. The
         * cast to T is unchecked, so a caller asking for the wrong subclass gets a
         * ClassCastException at its own assignment.
         */
        public static <T extends Operation> T decode(byte[] encoded) {
            PrivDeserializer.Deserializer deserializer = PrivDeserializer.DeserializerBuilder.getDefault(encoded);
            byte type = deserializer.readByte();
            FullDataState dataState = FullDataState.fromCode(deserializer.readByte());
            OperationId oid = OperationId.fromBytes(deserializer.readByteArray());
            byte[] params = deserializer.readByteArray();
            Class<? extends Operation> opClass = PrivOperationType.OperationType.getClass(type);
            try {
                T result = (T) opClass.getDeclaredConstructor().newInstance();
                // setOpId runs before setSnapshot, so a subclass that serializes its own ts, such
                // as PropertyOperation, overwrites the id-derived one rather than being
                // overwritten by it.
                result.setOpId(oid);
                result.setDataState(dataState);
                result.setSnapshot(params);
                return result;
            } catch (Exception e) {
                throw new KaleidoRuntimeException(e);
            }

        }


        public FullDataState getDataState() {
            return dataState;
        }

        public void setDataState(FullDataState dataState) {
            this.dataState = dataState;
        }

        public byte[] toBytes() {
            // Writes the header in the order decode reads it, then the subclass parameters;
            // localLamport and ts are not written.
            PrivSerializer.Serializer serializer = PrivSerializer.SerializerBuilder.getDefault();
            serializer.write(this.opType.getCode());
            serializer.write(this.dataState.getCode());
            serializer.write((this.id.toBytes()));
            serializer.write(this.getSnapshot());
            return serializer.finish();
        }

        public OperationId getId() {
            return this.id;
        }

        void setOpId(OperationId id) {
            // Besides replacing the id, resets localLamport to the id's Lamport and rebuilds ts
            // from the id.
            this.id = id;
            this.localLamport = id.getLamport();
            this.ts = new PrivTimestamp.Timestamp(id);
        }

        public short getEpoch() {
            return this.id.getEpoch();
        }

        public void setEpoch(short epoch) {
            // The epoch, Lamport, client number and sequence setters write into the id, which
            // equals and hashCode also use.
            this.id.setEpoch(epoch);
        }

        public long getLamport() {
            return this.id.getLamport();
        }

        public void setLamport(long lamport) {
            this.id.setLamport(lamport);
        }

        public int getClientNum() {
            return this.id.getClientNum();
        }

        public void setClientNum(int clientNum) {
            this.id.setClientNum(clientNum);
        }

        public int getSeq() {
            return this.id.getSeq();
        }

        public void setSeq(int seq) {
            this.id.setSeq(seq);
        }

        public long getLocalLamport() {
            return localLamport;
        }

        public void setLocalLamport(long lamport) {
            localLamport = lamport;
        }

        public PrivOperationType.OperationType getType() {
            return opType;
        }

        boolean isMeta() {
            return this.opType.isMeta();
        }

        /**
         * Each concrete class here returns true, null or NO_OP as the outcome of applying itself
         * to the datatype.
         */
        abstract Object executeLocal(PrivKaleidoData.KaleidoDataTypeImpl datatype);

        abstract Object executeRemote(PrivKaleidoData.KaleidoDataTypeImpl datatype);

        /**
         * getSnapshot and setSnapshot encode and decode only the subclass's parameters, and each
         * pair must use the same field order.
         */
        abstract byte[] getSnapshot();

        abstract void setSnapshot(byte[] bytes);

        JsonObject getAsJsonObject() {
            JsonObject jo = new JsonObject();
            jo.addProperty("type", this.opType.name());
            return jo;
        }

        abstract String toStringOfParams();


        @Override
        public String toString() {
            // Concatenates type name, id string, a colon, the local Lamport, a space and the
            // subclass parameters.
            return this.opType.name() + this.id.toString() + ":" + this.localLamport + " " + this.toStringOfParams();
        }

        @Override
        public boolean equals(Object o) {
            // Two operations are equal when type, data state and id all match; hashCode uses the
            // id alone, so equal operations hash alike.
            boolean ret = false;
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            if (o instanceof Operation) {
                Operation other = (Operation) o;
                if (this.opType == other.opType) {
                    if (this.dataState == other.dataState) {
                        if (this.id.equals(other.id)) {
                            ret = true;
                        }
                    }

                }
            }
            return ret;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

}
