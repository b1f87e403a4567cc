/*
 * Identifies an operation by epoch, Lamport clock, client number and sequence, and packs it into
 * bytes with toBytes and reads it back with fromBytes. next and rollback step the clock and the
 * sequence together, and syncLamport merges in a remote clock. Ids order by epoch, then by clock.
 * next, rollback, syncLamport and the setters all change the receiver, so any holder of the same
 * instance sees the new values.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivDeserializer.DeserializerBuilder;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivSerializer.SerializerBuilder;

final class OperationId implements Comparable<OperationId> {
    public static int LENGTH = 16;
    private short epoch;
    private long lamport;
    private int clientNum;
    private int seq;
    /**
     * The INIT values are the offsets toString subtracts, so a default-constructed id prints as
     * (0, 0, 0, 0).
     */
    public final static short EPOCH_INIT_VALUE = Short.MIN_VALUE;
    public final static short LAMPORT_INIT_VALUE = 0;
    public final static int CLIENT_INIT_VALUE = Integer.MIN_VALUE;
    public final static int SEQ_INIT_VALUE = Integer.MIN_VALUE;

    public OperationId() {
        this.epoch = EPOCH_INIT_VALUE;
        this.lamport = LAMPORT_INIT_VALUE;
        this.clientNum = CLIENT_INIT_VALUE;
        this.seq = SEQ_INIT_VALUE;
    }

    public OperationId(short epoch, long lamport, int clientNum, int seq) {
        this.epoch = epoch;
        this.lamport = lamport;
        this.clientNum = clientNum;
        this.seq = seq;
    }

    public static OperationId fromBytes(byte[] bytes) {
        Deserializer deserializer = DeserializerBuilder.getDefault(bytes);

        long epochAndLamport = deserializer.readLong();
        // The arithmetic shift keeps the sign, so the cast also recovers a negative epoch. For
        // example, 0x0001_0000_0000_0005 gives epoch 1, and the 48-bit mask on the next line gives
        // lamport 5.
        short epoch = (short) (epochAndLamport >> 48);
        long lamport = epochAndLamport & 0x0000_ffff_ffff_ffffL;
        int clientNum = deserializer.readInt();
        int seq = deserializer.readInt();

        return new OperationId(epoch, lamport, clientNum, seq);
    }

    public OperationId next() {
        // The pre-increments also change this object's own lamport and seq, so the receiver and
        // the returned id end up holding equal values.
        return new OperationId(epoch, ++lamport, clientNum, ++seq);
    }

    public OperationId rollback() {
        // Like next, the decrements change the receiver too, leaving it equal to the returned id.
        return new OperationId(epoch, --lamport, clientNum, --seq);
    }

    public long syncLamport(long remoteLamport) {
        long newLamport;
        // Takes the remote clock when it is ahead, and otherwise advances the local one. Local 5
        // and remote 9 give 9, local 9 and remote 5 give 10, and equal clocks give local plus one.
        if (lamport < remoteLamport) {
           newLamport = remoteLamport;
        }
        else {
            newLamport = lamport + 1;
        }

        this.lamport = newLamport;
        return newLamport;
    }

    public short getEpoch() {
        return epoch;
    }

    public void setEpoch(short epoch) {
        this.epoch = epoch;
    }

    public long getLamport() {
        return lamport;
    }

    public void setLamport(long lamportClock) {
        this.lamport = lamportClock;
    }

    public int getClientNum() {
        return clientNum;
    }

    public void setClientNum(int clientNum) {
        this.clientNum = clientNum;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public byte[] toBytes() {
        Serializer serializer = SerializerBuilder.getDefault();

        // Epoch goes in the top 16 bits and lamport in the low 48 bits. fromBytes gets lamport
        // back only if it is below 2^48.
        long epochAndLamportClock = ((long) this.epoch) << 48 | this.lamport;
        serializer.write(epochAndLamportClock);
        serializer.write(this.clientNum);
        serializer.write(this.seq);

        return serializer.finish();
    }

    public String toString() {
        int e = this.epoch - EPOCH_INIT_VALUE;
        return String.format("(%d, %d, %d, %d)", e, this.lamport,
                (this.clientNum - (long) CLIENT_INIT_VALUE), (this.seq - (long) SEQ_INIT_VALUE));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        if (obj instanceof OperationId) {
           OperationId other = (OperationId) obj;
           return (this.epoch == other.epoch
                       && this.lamport == other.lamport
                       && this.clientNum == other.clientNum
                       && this.seq == other.seq);
        }

        return false;
    }

    public int compareTo(OperationId other) {
        // A difference of two shorts always fits in an int, so the raw difference is returned
        // rather than -1 or 1. clientNum and seq take no part, so ids with the same epoch and
        // lamport compare as 0.
        long ret = this.epoch - other.epoch;

        if (ret != 0)
            return (int) ret;

        ret = this.lamport - other.lamport;
        if (ret > 0) {
            return 1;
        }
        else if (ret < 0) {
            return -1;
        }
        else {
            return 0;
        }
    }

    public int hashCode() {
        int result = (epoch + 13135) * 37 + clientNum;
        result = result * 37 + seq;
        result = result * 37 + (int)(lamport ^ (lamport >>> 32));

        return result;
    }
}
