/*
 * Creates serializers that append values in call order and hand back the encoded bytes from
 * finish; getDefault returns the one every PrivProtocol body uses.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;

import java.util.Date;

class PrivSerializer {

  public static class SerializerBuilder {

    public static Serializer getDefault() {
      return new Serializer4MessagePack();
    }

    public static Serializer getByteStream() {
      return new Serializer4ByteStream();
    }
  }

  public interface Serializer {

    void write(int value);

    void write(long value);

    void write(short value);

    void write(byte value);

    void write(float value);

    void write(double value);

    void write(String value);

    void write(Date value);

    void write(PrivUid.Uid value);

    void write(byte[] value);

    void write(JsonObject value);

    void write(PrivTimestamp.Timestamp value);

    void write(PrivKaleidoAce.Ace value);

    void write(Boolean value);

    /**
     * Ends writing and returns the bytes; readers must request values in the order they were
     * written.
     */
    byte[] finish();
  }
}
