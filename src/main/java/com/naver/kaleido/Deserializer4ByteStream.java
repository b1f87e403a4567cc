/*
 * Reads values back from a byte array in a fixed binary layout, through a DataInputStream over a
 * ByteArrayInputStream, so numbers are big-endian and fixed width. Callers must read in exactly
 * the order the values were written. Composite reads such as readAce, readJsonObject and readDate
 * are built from the primitive reads. Byte arrays and strings carry a 4-byte length prefix checked
 * against the unread bytes, and every I/O failure becomes a KaleidoRuntimeException.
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

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * Deserializer for byte stream
 *
 */
class Deserializer4ByteStream implements Deserializer {
    /**
     * Both views share one array: reads go through dis, while bais.available() gives the unread
     * count used by checkLength and hasMore.
     */
    private ByteArrayInputStream bais;
    private DataInputStream dis;

    public Deserializer4ByteStream(byte[] bytes) {
        this.bais = new ByteArrayInputStream(bytes);
        this.dis = new DataInputStream(bais);
    }

    @Override
    public Boolean readBoolean() {
        try {
            return dis.readBoolean();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Byte readByte() {
        try {
            return dis.readByte();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public byte[] readByteArray() {
        try {
            // checkLength rejects a negative prefix or one beyond what remains; for example, a
            // prefix of 100 with 40 bytes left throws instead of allocating. Since the source is
            // in memory and the length fits, the single read fills the buffer.
            int length = dis.readInt();
            checkLength(length);
            byte[] result;
            if (length == 0) {
                result = new byte[0];
            } else {
                result = new byte[length];
                dis.read(result);
            }
            return result;
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Short readShort() {
        try {
            return dis.readShort();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Integer readInt() {
        try {
            return dis.readInt();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Long readLong() {
        try {
            return dis.readLong();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Double readDouble() {
        try {
            return dis.readDouble();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Float readFloat() {
        try {
            return dis.readFloat();
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Timestamp readTimestamp() {
        try {
            // Eight bytes of epoch-Lamport value, then four of client number, twelve in all.
            long epochLamport = dis.readLong();
            int clientNum = dis.readInt();
            return new Timestamp(epochLamport, clientNum);
        } catch (IOException e) {
            throw createException();
        }
    }

    public UUID readUuid() {
        try {
            // The least significant half comes first in the stream, the reverse of the UUID
            // constructor's argument order.
            long lsb = dis.readLong();
            long msb = dis.readLong();
            return new UUID(msb, lsb);
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Dtuid readDtuid() {
        try {
            // Exactly PrivUid.LENGTH bytes are read with no prefix; a shorter remainder ends in
            // the runtime exception.
            byte[] uid = new byte[PrivUid.LENGTH];
            dis.readFully(uid);
            return Dtuid.fromBytes(uid);
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public Cuid readCuid() {
        try {
            byte[] uid = new byte[PrivUid.LENGTH];
            dis.readFully(uid);
            return Cuid.fromBytes(uid);
        } catch (IOException e) {
            throw createException();
        }
    }

    @Override
    public String readString() {
        try {
            int length = dis.readInt();
            checkLength(length);
            // The prefix counts UTF-8 bytes, not characters.
            byte[] result = new byte[length];
            dis.read(result);
            return new String(result, Config.UTF_8);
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
        // The long is taken as milliseconds since the epoch, as Date(long) expects.
        final long longDate = readLong();
        return new Date(longDate);
    }

    @Override
    public Ace readAce() {
        // One permission code byte, then a timestamp; readPublicAce differs only in decoding the
        // byte as PublicPermission.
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
        return (bais.available() > 0);
    }

    private void checkLength(int length) {
        if (length < 0 || length > bais.available()) {
            throw createException();
        }
    }

    /**
     * No cause is attached, so the underlying I/O error is not kept.
     */
    private KaleidoRuntimeException createException() {
        return new KaleidoRuntimeException("Unable to deserialize data");
    }
}
