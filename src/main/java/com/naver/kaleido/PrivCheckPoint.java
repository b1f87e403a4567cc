/*
 * Holds a checkpoint as a Lamport clock and sequence pair. It supports a byte round-trip through
 * the default serializer, value equality and copying. Its defaults match OperationId's initial
 * lamport and seq.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivDeserializer.DeserializerBuilder;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivSerializer.SerializerBuilder;

class PrivCheckPoint {
    public static final class CheckPoint implements Cloneable {
        long lamport;
        int seq;

        /**
         * This is a single shared instance. Its setters and add methods mutate it in place, so
         * every holder of newest sees each change.
         */
        public static final CheckPoint newest = new CheckPoint();

        public CheckPoint() {
            // Integer.MIN_VALUE is the starting sequence, which toString shows as 0.
            this(0, Integer.MIN_VALUE);
        }

        public CheckPoint(long lamport, int seq) {
            this.lamport = lamport;
            this.seq = seq;
        }

        public static CheckPoint fromBytes(byte[] encoded) {
            CheckPoint checkPoint;
            // A null array yields null rather than a default checkpoint.
            if (encoded == null) {
                checkPoint = null;
            } else {
                Deserializer deserializer = DeserializerBuilder.getDefault(encoded);
                // Java evaluates arguments left to right, so the long is read before the int, the
                // same order in which toBytes writes them.
                checkPoint = new CheckPoint(deserializer.readLong(), deserializer.readInt());
            }
            return checkPoint;
        }

        public byte[] toBytes() {
            Serializer serializer = SerializerBuilder.getDefault();

            serializer.write(this.lamport);
            serializer.write(this.seq);

            return serializer.finish();
        }

        public CheckPoint clone() {
            return new CheckPoint(this.lamport, this.seq);
        }

        public String toString() {
            // The cast to long keeps the offset from overflowing: a seq of Integer.MAX_VALUE
            // prints as 4294967295.
            return String.format("(%d, %d)", this.lamport, this.seq - (long) Integer.MIN_VALUE);
        }

        public long getLamport() {
            return lamport;
        }

        public void setLamport(long lamport) {
            this.lamport = lamport;
        }

        public void addLamport(long add) {
            this.lamport += add;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public void addSeq(int add) {
            // int addition wraps silently past Integer.MAX_VALUE.
            this.seq += add;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;

            if (obj == this)
                return true;

            if (obj instanceof CheckPoint) {
                CheckPoint other = (CheckPoint) obj;
                return (other.lamport == this.lamport &&
                        other.seq == this.seq);
            }

            return false;
        }

        @Override
        public int hashCode() {
            int result = (this.seq + 13135) * 37;
            result += (int)(this.lamport ^ (this.lamport >>> 32));

            return result;
        }
    }
}
