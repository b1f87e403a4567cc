/*
 * Encodes values with a MessagePack buffer packer, where each value carries its own type tag, so
 * small numbers take fewer bytes than their Java width. Composite values are written as parts in a
 * fixed order, a Timestamp as epoch-lamport then client number and an Ace as code then timestamp.
 * finish() returns everything packed so far.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;
import com.naver.kaleido.PrivKaleidoAce.Ace;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Uid;

import java.io.IOException;
import java.util.Date;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

/**
 * Writes each value as one MessagePack value, in the order Deserializer4MessagePack reads them.
 */
class Serializer4MessagePack implements Serializer {

    private final BufferPacker packer = new MessagePack().createBufferPacker();

    private interface Write {
        void run() throws IOException;
    }

    /**
     * The packer declares IOException even though it writes to memory, and any such exception is
     * rethrown as KaleidoRuntimeException.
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
        put(() -> packer.write(value));
    }

    @Override
    public void write(long value) {
        put(() -> packer.write(value));
    }

    @Override
    public void write(short value) {
        put(() -> packer.write(value));
    }

    @Override
    public void write(byte value) {
        put(() -> packer.write(value));
    }

    @Override
    public void write(float value) {
        put(() -> packer.write(value));
    }

    @Override
    public void write(double value) {
        put(() -> packer.write(value));
    }

    @Override
    public void write(String value) {
        put(() -> packer.write(value));
    }

    @Override
    public void write(Date value) {
        write(value.getTime());
    }

    @Override
    public void write(Uid value) {
        // Unlike the byte-stream serializer, a uid here is a MessagePack binary value that carries
        // its own length.
        write(value.toBytes());
    }

    @Override
    public void write(byte[] value) {
        put(() -> packer.write(value));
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
        // The value is unboxed first, so a null Boolean throws NullPointerException.
        put(() -> packer.write(value.booleanValue()));
    }

    @Override
    public byte[] finish() {
        return packer.toByteArray();
    }
}
