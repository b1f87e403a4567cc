/*
 * Checks which value classes may be stored or used as keys, and converts values as they cross the
 * storage boundary: copying on the way in, copying or converting on the way out, building a
 * display form, estimating a byte size, and writing or reading a one-byte type tag followed by the
 * payload. Every method classifies values through FullGenericType.fromClass, so a new type needs a
 * case in each switch. The Gson and JsonParser instances are static and shared by all calls.
 */
package com.naver.kaleido;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class GenericUtil {


    /**
     * Boxed types that are rejected both as values and as keys.
     */
    private final static HashSet<Class<?>> inhibit = new HashSet<>(Arrays.asList(Short.class, Character.class, Float.class, Byte.class));
    static Gson gson = new Gson();
    static JsonParser parser = new JsonParser();

    /**
     * Keys are stricter than values: every array is rejected, byte[] included, and so are Boolean
     * and anything classified as JSON, on top of the inhibit set. The value o only enriches the
     * message.
     */
    public static void checkPermitableKeyClass(Object o, Class<?> oClass) {
        if (oClass.isArray()) {
            throw new KaleidoRuntimeException("no array type class is allowed : " + oClass + (o == null ? "" : " (" + o + ")"));
        } else if (inhibit.contains(oClass) || Boolean.class.equals(oClass) || PrivGenericType.FullGenericType.fromClass(oClass) == PrivGenericType.FullGenericType.JSON) {
            throw new KaleidoRuntimeException("Integer, Long, Double, String, Byte[], Date class types are only allowed for the hash key : " + oClass + (o == null ? "" : "(" + o + ")"));
        }
    }

    /**
     * Allows byte[] as the only array class and rejects the inhibit set; every other class passes
     * here, and FullGenericType classifies it later.
     */
    public static void checkPermitableClass(Object o, Class<?> oClass) {
        if (oClass.isArray()) {
            if (oClass != byte[].class) {
                throw new KaleidoRuntimeException("Except byte[], no array type class is allowed : " + oClass + (o == null ? "" : " (" + o + ")"));
            }
        } else if (inhibit.contains(oClass)) {
            throw new KaleidoRuntimeException("Short, Character, Float, and Byte class types are not allowed : " + oClass + (o == null ? "" : "(" + o + ")"));
        }
    }

    /**
     * Mutable types are copied and immutable ones returned as they are, so the caller's original
     * reference can no longer alter what is stored.
     */
    static Object forStore(Object v) {
        if (v == null) {
            return null;
        }

        checkPermitableClass(v, v.getClass());

        PrivGenericType.FullGenericType type = PrivGenericType.FullGenericType.fromClass(v.getClass());
        Object vRet = null;

        switch (type) {
            case JSON:
            case OBJECT:
                // Serializing with Gson and parsing the result again yields a fresh JsonObject, so
                // both plain objects and existing JsonObjects are detached from the caller's
                // instance.
                vRet = parser.parse(gson.toJson(v)).getAsJsonObject();
                break;

            case STRING:
                // String type can be immutable object.
                return v;

            case BYTES:
                byte[] bytes = (byte[]) v;
                vRet = bytes.clone();
                break;

            case DATE:
                vRet = ((Date) v).clone();
                break;

            case BOOLEAN:
            case INTEGER:
            case LONG:
            case DOUBLE:
                // primitive types. nothing to do
                return v;
        }

        return vRet;
    }


    static Object forPrint(Object v, Class<?> clazz) {
        Object o;

        if (v == null) {
            return null;
        }
        PrivGenericType.FullGenericType type = PrivGenericType.FullGenericType.fromClass(v.getClass());

        if (type == PrivGenericType.FullGenericType.BYTES) {
            byte[] bytes = (byte[]) v;
            // Bytes are read as UTF-8, and every character outside the kept letter and digit
            // ranges becomes '?', so binary content cannot garble a log line.
            String output = new String(bytes, Config.UTF_8).replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z]", "?");
            // Output longer than 129 characters keeps the first 64 and the last 64 with " ... "
            // between them; a 200-character string becomes 64 + 5 + 64 = 133 characters.
            if (output.length() > 64 * 2 + 1) {
                output = output.substring(0, 64) + " ... " + output.substring(output.length() - 64, output.length());
            }

            o = PrivTransform.Transform.humanReadableByteCount(bytes.length, false) + " binary[" + output + "]";
        } else if (type == PrivGenericType.FullGenericType.LONG) {
            // The L suffix tells a Long apart from an Integer in printed output; 5 prints as 5L.
            o = ((Long) v).longValue() + "L";
        } else if (type == PrivGenericType.FullGenericType.JSON && v instanceof JsonObject) {
            // work on a copy so that printing never alters the stored value
            JsonObject json = parser.parse(v.toString()).getAsJsonObject();
            // Arrays with more than 64 elements are replaced on the copy by a size summary.
            // Replacing the value of an existing key does not change the entry set's structure, so
            // the loop is not disturbed.
            for (Map.Entry<String, JsonElement> e : json.entrySet())
            {
                JsonElement je = e.getValue();
                if (je instanceof JsonArray) {
                    JsonArray ja = (JsonArray)je;
                    if (ja.size() > 64) {
                        json.addProperty(e.getKey(), PrivTransform.Transform.humanReadableByteCount(ja.size(), false) + " array");
                    }
                }
            }
            // Gson turns the copy into a plain map, and each non-null value goes back through
            // forPrint with its own runtime class. A put on an existing key only replaces the
            // value, so the key-set loop is unaffected.
            Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
            o = map;
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value != null) {
                    map.put(key, forPrint(value, value.getClass()));
                } else {
                    map.put(key, null);
                }
            }
        } else {
            o = forReturn(v, clazz);
        }

        return o;
    }

    /**
     * Immutable values are returned as they are, and byte[] and Date are cloned. JSON is rebuilt
     * from its text into the requested class, or into a JsonObject when Object is requested. The
     * cast to V is unchecked, so a mismatch only shows where the caller uses the result.
     */
    static <V> V forReturn(Object v, Class<V> clazz) {
        Object o = null;
        if (v == null) {
            o = null;
        } else {
            PrivGenericType.FullGenericType type = PrivGenericType.FullGenericType.fromClass(v.getClass());

            switch (type) {
                case STRING:
                case BOOLEAN:
                case INTEGER:
                case LONG:
                case DOUBLE:
                    o = (V) v;
                    break;
                case BYTES:
                    byte[] bytes = (byte[]) v;
                    o =  (V) bytes.clone();
                    break;
                case DATE:
                    o = (V) ((Date) v).clone();
                    break;
                case JSON:
                    try {
                        if (clazz == Object.class) {
                            o = gson.fromJson(v.toString(), JsonObject.class);
                        }
                        else {
                            o = gson.fromJson(v.toString(), clazz);
                        }
                    } catch (Exception e) {
                        // Any Gson failure, such as JSON that does not fit the target class, is
                        // rethrown as KaleidoRuntimeException without the cause.
                        throw new KaleidoRuntimeException("Not compatible class");
                    }
                    break;
            }
        }

        return (V)o;
    }

    /**
     * Returns 0 for null; disallowed classes throw before sizing. Otherwise the count depends on
     * type: Boolean 1, Integer 4, and Long, Double and Date 8. Strings count their UTF-8 bytes
     * ("abc" is 3, "é" is 2), byte[] counts its length, and objects or JSON count the UTF-8 length
     * of their JSON text.
     */
    static int getSizeInByte(Object v) {
        int i = 0;

        if (v != null) {
            checkPermitableClass(v, v.getClass());

            PrivGenericType.FullGenericType type = PrivGenericType.FullGenericType.fromClass(v.getClass());

            switch (type) {
                case BOOLEAN:
                    i = 1;
                    break;
                case INTEGER:
                    i = 4;
                    break;
                case LONG:
                    i = Long.SIZE / 8;
                    break;
                case DOUBLE:
                    i = 8;
                    break;
                case STRING:
                    i = ((String) v).getBytes(Config.UTF_8).length;
                    break;
                case BYTES:
                    byte[] bytes = (byte[]) v;
                    i = bytes.length;
                    break;
                case DATE:
                    i = Long.SIZE / 8;
                    break;
                case OBJECT:
                    i = gson.toJson(v).getBytes(Config.UTF_8).length;
                    break;
                case JSON:
                    i = v.toString().getBytes(Config.UTF_8).length;
                    break;
            }
        }

        return i;
    }

    /**
     * The type code goes first so decode can pick the matching reader; null writes only the NULL
     * code with no payload. The order of writes here must stay in step with decode.
     */
    public static void encode(PrivSerializer.Serializer s, Object v){
        if (v == null) {
            s.write(PrivGenericType.FullGenericType.NULL.code);
        } else {
            PrivGenericType.FullGenericType type = PrivGenericType.FullGenericType.fromClass(v.getClass());
            s.write(type.code);

            switch (type) {
                case BOOLEAN:
                    s.write((boolean)v);
                    break;
                case INTEGER:
                    s.write((int)v);
                    break;
                case LONG:
                    s.write((long)v);
                    break;
                case DOUBLE:
                    s.write((double)v);
                    break;
                case STRING:
                    s.write((String)v);
                    break;
                case BYTES:
                    s.write((byte[])v);
                    break;
                case DATE:
                    s.write((java.util.Date)v);
                    break;
                case JSON:
                    s.write((JsonObject)v);
                    break;
            }
        }
    }

    /**
     * Reads the one-byte tag, then the matching payload; a NULL tag matches no case, so nothing
     * more is read and null is returned.
     */
    public static Object decode(PrivDeserializer.Deserializer d){
        Object o = null;

        PrivGenericType.FullGenericType type = PrivGenericType.FullGenericType.fromCode(d.readByte());

        switch (type) {
            case BOOLEAN:
                o = d.readBoolean();
                break;
            case INTEGER:
                o = d.readInt();
                break;
            case LONG:
                o = d.readLong();
                break;
            case DOUBLE:
                o = d.readDouble();
                break;
            case STRING:
                o = d.readString();
                break;
            case BYTES:
                o = d.readByteArray();
                break;
            case DATE:
                o = d.readDate();
                break;
            case JSON:
                o = d.readJsonObject();
                break;
        }

        return o;
    }
}
