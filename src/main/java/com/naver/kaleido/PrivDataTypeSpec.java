package com.naver.kaleido;

import com.google.gson.JsonObject;
import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivDeserializer.DeserializerBuilder;
import com.naver.kaleido.PrivGenericType.FullGenericType;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivSerializer.SerializerBuilder;

import java.util.Date;

/**
 * Holder of the full type spec: the value class of a Variable, the element class and size of an
 * Array, nothing for counters. Only the kind of the value class is stored (a user's own class is
 * stored as OBJECT), so a spec read back is equivalent, not equal, to the one the user gave.
 */
class PrivDataTypeSpec {

    public static class FullDataTypeSpec implements DataTypeSpec {
        private final Class<?> valueClass;
        private final Integer size;

        public FullDataTypeSpec() {
            this(null, null);
        }

        public FullDataTypeSpec(Class<?> valueClass) {
            this(valueClass, null);
        }

        public FullDataTypeSpec(Class<?> valueClass, Integer size) {
            this.valueClass = valueClass;
            this.size = size;
        }

        @Override
        public Integer getSize() {
            return size;
        }

        @Override
        public Class<?> getValueClass() {
            return valueClass;
        }

        @Override
        public Class<?> getKeyClass() {
            return null;
        }

        private FullGenericType kind() {
            return valueClass == null ? FullGenericType.NULL : FullGenericType.fromClass(valueClass);
        }

        public byte[] toBytes() {
            Serializer s = SerializerBuilder.getDefault();
            s.write(kind().code);
            s.write(size == null ? -1 : size.intValue());
            return s.finish();
        }

        public static FullDataTypeSpec fromBytes(byte[] bytes) {
            Deserializer d = DeserializerBuilder.getDefault(bytes);
            FullGenericType kind = FullGenericType.fromCode(d.readByte());
            int size = d.readInt();
            return new FullDataTypeSpec(classOf(kind), size < 0 ? null : size);
        }

        private static Class<?> classOf(FullGenericType kind) {
            switch (kind) {
                case BOOLEAN:
                    return Boolean.class;
                case INTEGER:
                    return Integer.class;
                case LONG:
                    return Long.class;
                case DOUBLE:
                    return Double.class;
                case STRING:
                    return String.class;
                case BYTES:
                    return byte[].class;
                case DATE:
                    return Date.class;
                case JSON:
                    return JsonObject.class;
                case OBJECT:
                    return Object.class;
                default:
                    return null;
            }
        }

        /**
         * Same kind of value and same size; the classes may differ.
         */
        public boolean equivalent(FullDataTypeSpec other) {
            return other != null && kind() == other.kind() && equal(size, other.size);
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FullDataTypeSpec)) {
                return false;
            }
            FullDataTypeSpec other = (FullDataTypeSpec) obj;
            return equal(valueClass, other.valueClass) && equal(size, other.size);
        }

        @Override
        public int hashCode() {
            return (valueClass == null ? 0 : valueClass.hashCode()) * 31 + (size == null ? 0 : size);
        }

        @Override
        public String toString() {
            if (valueClass == null) {
                return "";
            }
            return "<" + valueClass.getSimpleName() + ">" + (size == null ? "" : "[" + size + "]");
        }
    }
}
