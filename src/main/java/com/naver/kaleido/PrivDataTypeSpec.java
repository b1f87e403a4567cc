/*
 * Describes the extra type parameters of a data type. They are encoded as a value kind code, a
 * size (-1 when absent) and, if a value class is set, the class name. Decoding first picks the
 * kind's class and then replaces it with the named class when that class can be loaded. equals
 * compares exact classes and sizes, while equivalent compares only kind and size, so specs read
 * back in another application can still match.
 */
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
 * Array, nothing for counters. The kind and the name of the value class are stored; a spec read back
 * has the user's class, or the kind's class where that class can't be loaded.
 */
class PrivDataTypeSpec {

    public static class FullDataTypeSpec implements DataTypeSpec {
        private final Class<?> valueClass;
        private final Integer size;

        public FullDataTypeSpec() {
            this(null, null);
        }

        /**
         * For a Variable the spec holds a value class only, and the size stays null.
         */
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
            // No key class is kept, so this spec always reports null.
            return null;
        }

        /**
         * A counter's spec has no value class and gets the NULL kind.
         */
        private FullGenericType kind() {
            return valueClass == null ? FullGenericType.NULL : FullGenericType.fromClass(valueClass);
        }

        public byte[] toBytes() {
            Serializer s = SerializerBuilder.getDefault();
            s.write(kind().code);
            // A missing size is written as -1, and fromBytes turns any negative size back into
            // null. For example, size 10 is written as 10 and reads back as 10.
            s.write(size == null ? -1 : size.intValue());
            // The class name is written only when there is a class, so the reader uses hasMore to
            // tell whether a name follows.
            if (valueClass != null) {
                s.write(valueClass.getName());
            }
            return s.finish();
        }

        public static FullDataTypeSpec fromBytes(byte[] bytes) {
            Deserializer d = DeserializerBuilder.getDefault(bytes);
            FullGenericType kind = FullGenericType.fromCode(d.readByte());
            int size = d.readInt();
            Class<?> valueClass = classOf(kind);
            try {
                // For kind NULL, classOf gives null and no name follows, so the spec reads back
                // with no class. For a user class of kind OBJECT whose name can't be loaded, the
                // spec keeps Object.class.
                valueClass = d.hasMore() ? Class.forName(d.readString()) : valueClass;
            } catch (ClassNotFoundException e) {
                // another application's class: the kind's class stands in
            }
            return new FullDataTypeSpec(valueClass, size < 0 ? null : size);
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
            // Mixes the same two fields that equals compares, using 0 for null, so equal specs
            // hash alike.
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
