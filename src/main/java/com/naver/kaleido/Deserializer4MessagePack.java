/*
 * Offers the same read methods as the byte-stream deserializer, but decodes MessagePack input
 * through a msgpack BufferUnpacker. Each read takes the next value from the unpacker in order, so
 * calls must follow the writing order. Composite reads build on the primitive ones, and every I/O
 * failure becomes a KaleidoRuntimeException.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivKaleidoAce.Ace;
import com.naver.kaleido.PrivPermission.FullPermission;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Cuid;
import com.naver.kaleido.PrivUid.Dtuid;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.msgpack.MessagePack;
import org.msgpack.unpacker.BufferUnpacker;

class Deserializer4MessagePack implements Deserializer {
    BufferUnpacker bufferUnpacker;

    public Deserializer4MessagePack(byte[] buffer) {
        // The whole buffer is fed once up front; there is no later refill.
        bufferUnpacker = new MessagePack().createBufferUnpacker();
        bufferUnpacker.feed(buffer);
    }

    @Override
    public Boolean readBoolean() {
        try {
            return bufferUnpacker.readBoolean();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Byte readByte() {
        try {
            return bufferUnpacker.readByte();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public byte[] readByteArray() {
        try {
            return bufferUnpacker.readByteArray();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Short readShort() {
        try {
            return bufferUnpacker.readShort();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Integer readInt() {
        try {
            return bufferUnpacker.readInt();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Long readLong() {
        try {
            return bufferUnpacker.readLong();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Double readDouble() {
        try {
            return bufferUnpacker.readDouble();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Float readFloat() {
        try {
            return bufferUnpacker.readFloat();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Timestamp readTimestamp() {
        try {
            // Two consecutive MessagePack integers: the epoch-Lamport value, then the client
            // number.
            long epochLamport = bufferUnpacker.readLong();
            int clientNum = bufferUnpacker.readInt();
            return new Timestamp(epochLamport, clientNum);
        } catch (IOException e) {
            throw createException();
        }
    }

    public UUID readUuid() {
        try {
            // The least significant half comes first, as in the byte-stream layout.
            long lsb = bufferUnpacker.readLong();
            long msb = bufferUnpacker.readLong();
            return new UUID(msb, lsb);
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Dtuid readDtuid() {
        try {
            // Unlike the byte-stream reader, uid bytes arrive as a MessagePack binary value whose
            // own header sets how many bytes are read.
            byte[] uid = bufferUnpacker.readByteArray();
            return Dtuid.fromBytes(uid);
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Cuid readCuid() {
        try {
            byte[] uid = bufferUnpacker.readByteArray();
            return Cuid.fromBytes(uid);
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public String readString() {
        try {
            // Length and encoding come from the MessagePack header, so no separate length check is
            // made here.
            return bufferUnpacker.readString();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public JsonObject readJsonObject() {
        final String jsonStr = readString(); // whole json object in one string
        return new JsonParser().parse(jsonStr).getAsJsonObject();
    }

    @Override
    public Date readDate() {
        // The long is taken as milliseconds since the epoch.
        final long dateLong = readLong();
        return new Date(dateLong);
    }

    @Override
    public Ace readAce() {
        // Permission code byte, then timestamp; readPublicAce decodes the same layout with
        // PublicPermission.
        byte rwCode = readByte();
        Timestamp ts = readTimestamp();
        return new Ace(FullPermission.fromCode(rwCode), ts);
    }

    @Override
    public Ace readPublicAce() {
        PublicPermission publicPermission = PublicPermission.fromCode(readByte());
        Timestamp ts = readTimestamp();
        return new Ace(publicPermission, ts);
    }

    @Override
    public boolean hasMore() {
        // More data is reported while the unpacker's buffer size is above zero.
        return bufferUnpacker.getBufferSize() > 0;
    }

    /**
     * The message differs from the byte-stream reader's, and no cause is attached.
     */
    private KaleidoRuntimeException createException() {
        return new KaleidoRuntimeException("Failed to deserialize Request");
    }
}
