/*
 * Builds one of two reader implementations, getDefault or getByteStream, behind a single
 * interface. Each read must match the type and order of the corresponding write. hasMore tells
 * whether values remain, so optional trailing fields can be read.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;
import com.naver.kaleido.PrivKaleidoAce.Ace;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Cuid;
import com.naver.kaleido.PrivUid.Dtuid;

import java.util.Date;

/**
 * Readers of what PrivSerializer writes, value by value in the same order.
 */
class PrivDeserializer {

    public static class DeserializerBuilder {

        public static Deserializer getDefault(byte[] bytes) {
            return new Deserializer4MessagePack(bytes);
        }

        public static Deserializer getByteStream(byte[] bytes) {
            return new Deserializer4ByteStream(bytes);
        }
    }

    public interface Deserializer {
        Boolean readBoolean();

        Byte readByte();

        byte[] readByteArray();

        Short readShort();

        Integer readInt();

        Long readLong();

        Double readDouble();

        Float readFloat();

        Timestamp readTimestamp();

        Dtuid readDtuid();

        Cuid readCuid();

        String readString();

        JsonObject readJsonObject();

        Date readDate();

        Ace readAce();

        Ace readPublicAce();

        /**
         * FullDataTypeSpec.fromBytes, for example, relies on this to read a class name only when
         * one was written.
         */
        boolean hasMore();
    }
}
