/*
 * Packs one data type's pending operations for a push-pull, together with its dtuid, key, type
 * code, epoch, checkpoint, meta bits and type spec, and encodes them as one byte array. toBytes
 * and fromBytes use the same field order, and each operation is nested as its own byte array after
 * a count. The meta byte is tested bit by bit, so several states can be set at once.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivCheckPoint.CheckPoint;
import com.naver.kaleido.PrivDataTypeSpec.FullDataTypeSpec;
import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivDeserializer.DeserializerBuilder;
import com.naver.kaleido.PrivOpQueue.OpQueue;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivSerializer.SerializerBuilder;
import com.naver.kaleido.PrivUid.Dtuid;

import java.util.List;

/**
 * Holder of the pack of one data type's operations that a push-pull carries, with the data
 * type's identity, its checkpoint and the meta bits of its state (create 1, attach 2, detach 4,
 * delete 8; the server adds snapshot 16 and error 32).
 */
class PrivOpQueuePack {

    static final byte CREATE_BIT = 0x01;
    static final byte ATTACH_BIT = 0x02;
    static final byte DETACH_BIT = 0x04;
    static final byte DELETE_BIT = 0x08;
    static final byte SNAPSHOT_BIT = 0x10;
    static final byte ERROR_BIT = 0x20;

    public static class OpQueuePack {
        private final Dtuid dtuid;
        private final String key;
        private final byte typeCode;
        private final short epoch;
        /**
         * This field is not final because setOpQueue swaps the queue, while getOperations and
         * exclude change the current queue in place.
         */
        private OpQueue opQueue;
        private final CheckPoint cp;
        private final byte meta;
        private final FullDataTypeSpec typeSpec;

        public OpQueuePack(Dtuid dtuid, String key, byte typeCode, short epoch, OpQueue opQueue, CheckPoint cp,
                           byte meta, FullDataTypeSpec typeSpec) {
            this.dtuid = dtuid;
            this.key = key;
            this.typeCode = typeCode;
            this.epoch = epoch;
            this.opQueue = opQueue;
            this.cp = cp;
            this.meta = meta;
            this.typeSpec = typeSpec;
        }

        public OpQueuePack(OpQueuePack other) {
            // The copy gets its own queue and a cloned checkpoint, so excluding operations from it
            // leaves the original pack's queue as it was. The dtuid and spec objects are shared.
            this(other.dtuid, other.key, other.typeCode, other.epoch, new OpQueue(other.getOperations()),
                    other.cp.clone(), other.meta, other.typeSpec);
        }

        public byte[] toBytes() {
            Serializer s = SerializerBuilder.getDefault();
            s.write(dtuid);
            s.write(key);
            s.write(typeCode);
            s.write(epoch);
            s.write(meta);
            // A missing spec is written as an empty array, which fromBytes reads back as null. A
            // counter's spec still encodes to a non-empty array, because kind and size are always
            // written.
            s.write(typeSpec == null ? new byte[0] : typeSpec.toBytes());
            s.write(cp.toBytes());
            // The count goes first so the reader knows how many operation arrays follow.
            s.write(opQueue.size());
            for (Operation op : opQueue) {
                s.write(op.toBytes());
            }
            return s.finish();
        }

        public static OpQueuePack fromBytes(byte[] bytes) {
            Deserializer d = DeserializerBuilder.getDefault(bytes);
            Dtuid dtuid = d.readDtuid();
            String key = d.readString();
            byte typeCode = d.readByte();
            short epoch = d.readShort();
            byte meta = d.readByte();
            byte[] spec = d.readByteArray();
            CheckPoint cp = CheckPoint.fromBytes(d.readByteArray());
            int n = d.readInt();
            OpQueue q = new OpQueue();
            for (int i = 0; i < n; i++) {
                // This queue is unbounded, so append never drops, and all n decoded operations are
                // kept in order.
                q.append(Operation.decode(d.readByteArray()));
            }
            return new OpQueuePack(dtuid, key, typeCode, epoch, q, cp, meta,
                    spec.length == 0 ? null : FullDataTypeSpec.fromBytes(spec));
        }

        public Dtuid getDtuid() {
            return dtuid;
        }

        /**
         * An empty key asks the receiver to find the data type by dtuid.
         */
        public String getKey() {
            return key;
        }

        public byte getTypeCode() {
            return typeCode;
        }

        public short getEpoch() {
            return epoch;
        }

        public byte getMeta() {
            return meta;
        }

        public FullDataTypeSpec getTypeSpec() {
            return typeSpec;
        }

        public CheckPoint getCheckPoint() {
            return cp;
        }

        public OpQueue getOpQueue() {
            return opQueue;
        }

        public void setOpQueue(OpQueue opQueue) {
            this.opQueue = opQueue;
        }

        /**
         * The operations still in the queue, as a live list.
         */
        public List<Operation> getOperations() {
            return opQueue.getList();
        }

        /**
         * Drops the first n operations; nothing for n of 0 or less.
         */
        public void exclude(int n) {
            // The loop stops early when the queue runs out, so an n larger than the queue just
            // empties it; for example, exclude(5) on three operations removes all three.
            for (int i = 0; i < n && opQueue.size() > 0; i++) {
                opQueue.poll();
            }
        }

        public boolean hasCreateBit() {
            // For example, meta 0x03 means create and attach: hasCreateBit and hasAttachBit are
            // true and the other four checks are false.
            return (meta & CREATE_BIT) != 0;
        }

        public boolean hasAttachBit() {
            return (meta & ATTACH_BIT) != 0;
        }

        public boolean hasDetachBit() {
            return (meta & DETACH_BIT) != 0;
        }

        public boolean hasDeleteBit() {
            return (meta & DELETE_BIT) != 0;
        }

        public boolean hasSnapshotBit() {
            return (meta & SNAPSHOT_BIT) != 0;
        }

        public boolean hasErrorBit() {
            return (meta & ERROR_BIT) != 0;
        }

        @Override
        public String toString() {
            return "[" + key + " " + dtuid + " meta:" + meta + " CP:" + cp + " ops:" + opQueue + "]";
        }
    }
}
