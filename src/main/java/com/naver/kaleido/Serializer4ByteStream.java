/*
 * Encodes values with a DataOutputStream into an in-memory buffer: ints take 4 bytes, longs 8,
 * shorts 2, and bytes and booleans 1. Composite values are written as their parts in a fixed
 * order, a Timestamp as epoch-lamport then client number and an Ace as code then timestamp.
 * Callers write every field and then take the result from finish().
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;
import com.naver.kaleido.PrivKaleidoAce.Ace;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Uid;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Writes big-endian values in the order Deserializer4ByteStream reads them: byte arrays and strings
 * carry an int length, uids are a fixed 16 bytes.
 */
class Serializer4ByteStream implements Serializer {

    /**
     * The DataOutputStream writes straight into this buffer, so finish() sees every byte written
     * so far.
     */
    private final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private final DataOutputStream dos = new DataOutputStream(baos);

    private interface Write {
        void run() throws IOException;
    }

    /**
     * Writes to a ByteArrayOutputStream do not fail, but DataOutputStream declares IOException, so
     * any such exception is rethrown unchecked.
     */
    private void put(Write w) {
        try {
            w.run();
        } catch (IOException e) {
            throw new KaleidoRuntimeException(e);
        }
    }

    @Override
    public void write(int value) {
        put(() -> dos.writeInt(value));
    }

    @Override
    public void write(long value) {
        put(() -> dos.writeLong(value));
    }

    @Override
    public void write(short value) {
        put(() -> dos.writeShort(value));
    }

    @Override
    public void write(byte value) {
        put(() -> dos.writeByte(value));
    }

    @Override
    public void write(float value) {
        put(() -> dos.writeFloat(value));
    }

    @Override
    public void write(double value) {
        put(() -> dos.writeDouble(value));
    }

    @Override
    public void write(String value) {
        // Goes through write(byte[]), so the string is an int length followed by its Config.UTF_8
        // bytes.
        write(value.getBytes(Config.UTF_8));
    }

    @Override
    public void write(Date value) {
        write(value.getTime());
    }

    @Override
    public void write(Uid value) {
        // Unlike byte arrays, no length comes first, so the reader must already know the size.
        put(() -> dos.write(value.toBytes()));
    }

    @Override
    public void write(byte[] value) {
        put(() -> {
            dos.writeInt(value.length);
            dos.write(value);
        });
    }

    @Override
    public void write(JsonObject value) {
        write(value.toString());
    }

    @Override
    public void write(Timestamp value) {
        write(value.getEpochLamport());
        write(value.getClientNum());
    }

    @Override
    public void write(Ace value) {
        write(value.getCode());
        write(value.getTimestamp());
    }

    @Override
    public void write(Boolean value) {
        put(() -> dos.writeBoolean(value));
    }

    @Override
    public byte[] finish() {
        return baos.toByteArray();
    }
}
