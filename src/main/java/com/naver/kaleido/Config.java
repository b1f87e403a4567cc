/*
 * Loads JSON configuration into the static fields of a class and its nested classes by reflection,
 * and dumps those fields back as JSON. load opens a URL or a classpath resource, parses it as
 * UTF-8 JSON and passes the object to setClass. setClass visits the superclass chain, then each
 * non-enum nested class under a key equal to its simple name, then the fields under keys equal to
 * their names, converting each value in setField. dump runs the reverse path through writeClass.
 * The nested Kaleido class holds runtime settings and builds the request and push URLs from the
 * selected environment.
 */
package com.naver.kaleido;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Config {
    private static final String Library = "java";
    private static final String Version = "1.3.5-SNAPSHOT";
    /**
     * The anonymous class's enclosing class is Config, so the logger carries Config's name.
     */
    static final Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
    public static final String MAX_HISTORY_SIZE = "maxHisSize";

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Integer RequestVersion = 1;
    private static final Integer MaxDataKeyLength = 256;
    private static final Integer MaxArraySize = 1024;
    private static Integer ObsoleteEpoch = 4;



    public static Integer getRequestVersion() {
        return RequestVersion;
    }

    public static String getLibrary() {
        return Library;
    }

    public static String getVersion() {
        return Version;
    }


    public static Integer getMaxDataKeyLength() {
        return MaxDataKeyLength;
    }

    public static Integer getMaxArraySize() {
        return MaxArraySize;
    }

    public static Integer getObsoleteEpoch() {
        return ObsoleteEpoch;
    }

    /**
     * Field.set receives clazz as the instance, which Java ignores for static fields. A JSON null
     * sets the field to null. Otherwise the field's declared type picks the conversion. Any other
     * type needs a static method on clazz named "set" plus the exact field name, taking a
     * JsonElement, e.g. setFoo(JsonElement) for field Foo; without one, an
     * IllegalArgumentException names the class and field.
     */
    private static void setField(Class clazz, Field field, JsonElement element) throws IllegalAccessException {
        boolean accessible = field.isAccessible();
        // Access is opened so private fields can be written; the earlier flag is restored at the
        // end.
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (element == null || element.isJsonNull()) {
            field.set(clazz, null);
        } else {
            if (type.equals(String.class)) {
                field.set(clazz, element.getAsString());
            } else if (type.equals(String[].class)) {
                // Every array element must read as a string; an empty JSON array gives an empty
                // String[].
                String[] strings = new String[element.getAsJsonArray().size()];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = element.getAsJsonArray().get(i).getAsString();
                }
                field.set(clazz, strings);
            } else if (type.equals(Integer.class)) {
                field.set(clazz, element.getAsInt());
            } else if (type.equals(Boolean.class)) {
                field.set(clazz, element.getAsBoolean());
            } else if (type.equals(JsonObject.class)) {
                field.set(clazz, element.getAsJsonObject());
            } else if (type.equals(EnvironmentInformation.class)) {
                // Gson maps the nested object onto EnvironmentInformation; a syntax error becomes
                // a KaleidoRuntimeException carrying Gson's message.
                Gson gson = new Gson();
                try {
                    field.set(clazz, gson.fromJson(element.getAsJsonObject(), EnvironmentInformation.class));
                }
                catch (JsonSyntaxException e) {
                    throw new KaleidoRuntimeException("EnvironmentInfo is malformed. " + e);
                }
            } else {
                try {
                    Method method = clazz.getDeclaredMethod("set" + field.getName(), JsonElement.class);
                    method.invoke(null, element);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Unsupported configurable type: " + clazz.getName() + ", " + field.getName());
                }
            }
        }
        field.setAccessible(accessible);
    }

    /**
     * With mandatory true, a missing key for any nested class or field throws
     * IllegalAccessException naming Class.key; with false, missing keys keep the fields' current
     * values. The superclass is handled first, so its nested classes and fields are read from the
     * same JSON object. A null class or null json ends the recursion.
     */
    protected static void setClass(Class clazz, JsonObject json, boolean mandatory) throws IllegalAccessException {
        if (clazz == null || json == null) {
            return;
        }
        setClass(clazz.getSuperclass(), json, mandatory);

        for (Class c : clazz.getDeclaredClasses()) {
            // Nested enums are skipped and need no key.
            if (c.isEnum()) {
                continue;
            }
            JsonElement e = json.get(c.getSimpleName());
            if (e == null) {
                if (mandatory) {
                    throw new IllegalAccessException("Could not found KEY: " + clazz.getSimpleName() + "." + c.getSimpleName());
                }
            }
            // A missing optional section leaves e null, so the recursive call returns at once; a
            // present section must be a JSON object.
            setClass(c, (JsonObject) e, mandatory);
        }

        for (Field f : clazz.getDeclaredFields()) {
            // Keys match the exact Java field name, so the Kaleido field Timeout is read from
            // "Timeout" inside the "Kaleido" object.
            JsonElement e = json.get(f.getName());
            if (e != null) {
                setField(clazz, f, e);
            } else {
                if (mandatory){
                    throw new IllegalAccessException("Could not found KEY: " + clazz.getSimpleName() + "." + f.getName());
                }
            }
        }
    }

    /**
     * A string that is not a valid URL throws MalformedURLException, which is an IOException, so
     * it falls back to a resource looked up relative to clazz. A null conf does nothing. A missing
     * resource is logged and thrown as IllegalArgumentException, as are read and access failures,
     * and the stream is closed after parsing.
     */
    public static void load(Class clazz, String conf) {
        if (conf != null) {
            InputStream in;
            try {
                in = new URL(conf).openStream();
            } catch (IOException e) {
                in = clazz.getResourceAsStream(conf);
            }
            if (in == null) {
                log.error("[KALEIDO] Could not loaded '{}' resource." , conf);
                throw new IllegalArgumentException("Could not loaded a resource: " + conf);
            }
            try (InputStream stream = in) {
                load(clazz, stream);
            } catch (IllegalAccessException | IOException e) {
                throw new IllegalArgumentException("Could not be loadable: " + conf, e);
            }
        }
    }

    /**
     * The JSON is applied non-mandatorily, so keys left out of the file keep the defaults already
     * in the fields. The top-level value must be a JSON object, and a null stream is ignored.
     */
    public static void load(Class clazz, InputStream in) throws UnsupportedEncodingException, IllegalAccessException {
        if (in != null) {
            JsonParser parser = new JsonParser();
            JsonObject config = (JsonObject) parser.parse(new InputStreamReader(in, "UTF-8"));
            setClass(clazz, config, false);
        }
    }

    /**
     * For the superclass chain and then each non-enum nested class, writes a member named by the
     * nested class's simple name. That member holds the class's non-final fields, then its own
     * nested classes inside the same object. Fields of clazz itself are not written, so dumping
     * Config yields one Kaleido member. The names and nesting follow what setClass reads.
     */
    private static void writeClass(JsonWriter writer, Class clazz) throws IOException {
        if (clazz == null || writer == null) {
            return;
        }
        writeClass(writer, clazz.getSuperclass());
        for (Class c : clazz.getDeclaredClasses()) {
            if (c.isEnum()) {
                continue;
            }
            writer.name(c.getSimpleName());
            writer.beginObject();
            for (Field f : c.getDeclaredFields()) {
                boolean accessible = f.isAccessible();
                f.setAccessible(true);
                // final fields are not written
                if ((f.getModifiers() & Modifier.FINAL) != Modifier.FINAL) {
                    try {
                        writer.name(f.getName());
                        if (f.getType().equals(String.class)) {
                            writer.value((String) f.get(c));
                        } else if (f.getType().equals(String[].class)) {
                            writer.beginArray();
                            for (String s : (String[]) f.get(c)) {
                                writer.value(s);
                            }
                            writer.endArray();
                        } else if (f.getType().equals(Integer.class)) {
                            writer.value((Integer) f.get(c));
                        } else if (f.getType().equals(Boolean.class)) {
                            writer.value(((Boolean) f.get(c)).booleanValue());
                        } else if (f.getType().equals(JsonObject.class)) {
                            Streams.write((JsonObject) f.get(c), writer);
                        } else if (f.getType().equals(int[].class)) {
                            writer.beginArray();
                            for (int i : (int[]) f.get(c)) {
                                writer.value(i);
                            }
                            writer.endArray();
                        }
                        else if (f.getType().equals(EnvironmentInformation.class)) {
                            Gson gson = new Gson();
                            // Written as a nested object (null when unset), as load reads it.
                            Streams.write(gson.toJsonTree((EnvironmentInformation) f.get(c)), writer);
                        } else {
                            // Other types are written as the string form of a static getter named
                            // "get" plus the field name. A missing getter or a failure is logged
                            // and thrown as IllegalArgumentException.
                            try {
                                Method method =
                                        c.getDeclaredMethod("get" + f.getName());
                                writer.value(method.invoke(null).toString());
                            } catch (Exception e) {
                                log.error("Failed to parse configuration. ", e);
                                throw new IllegalArgumentException("Unsupported configurable type!. ");
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // NOP
                    }
                    f.setAccessible(accessible);
                }
            }
            // Recursing on c adds c's superclass members and deeper nested classes before this
            // object is closed.
            writeClass(writer, c);
            writer.endObject();
        }
    }

    /**
     * Wraps everything in one top-level object indented by two spaces and flushes; the caller's
     * Writer is not closed.
     */
    public static void dump(Class clazz, Writer writer) throws IOException {
        JsonWriter jsonWriter = new JsonWriter(writer);
        jsonWriter.setIndent("  ");
        jsonWriter.beginObject();
        writeClass(jsonWriter, clazz);
        jsonWriter.endObject();
        jsonWriter.flush();
    }

    /**
     * Runtime settings are read from, and dumped under, the JSON key "Kaleido". Its setters change
     * the same static fields that a later load can overwrite.
     */
    public static class Kaleido {
        private static String Environment;
        private static EnvironmentInformation EnvironmentInfo;
        private static final Integer MinHistorySize = 10;
        private static final Integer MaxHistorySize = 50000;
        private static Integer Timeout = 10000;
        private static Boolean InMemoryStorage = false;
        private static Integer MaxLocalBuffer = 3000;
        private static Integer InitialRetrialDelay = 3000;
        private static Integer MaxRetrialDelay = 60000;
        private static String ApiGwConsumerId = "kaleido";
        private static Integer CapacityLimit = 10 * 1024 * 1024;

        public static String getEnvironment() {
            return Environment;
        }

        public static void setEnvironment(String environment) {
            Environment = environment;
        }

        /**
         * Environment is compared case-insensitively: null or "dev" gives the built-in dev set,
         * and "real" gives the built-in real set. Any other name needs EnvironmentInfo to be set
         * and to pass validateFields. For example, "Real" gives the real set, while "staging" with
         * no EnvironmentInfo throws IllegalStateException.
         */
        private static EnvironmentInformation getEnvironmentInfo() {

            EnvironmentInformation envInfo;
            if (Environment == null || Environment.toLowerCase().equals("dev")) {
                envInfo = EnvironmentInformation.getDevEnvInfo();
            } else if (Environment.toLowerCase().equals("real")) {
                envInfo = EnvironmentInformation.getRealEnvInfo();
            }
            else {
                if (EnvironmentInfo == null) {
                    throw new IllegalStateException("Build configuration is not properly set. Set 'Environment' field as " +
                            "either 'real' or 'dev'");
                }
                EnvironmentInfo.validateFields();

                envInfo = EnvironmentInfo;
            }

            return envInfo;
        }

        public static void setEnvironmentInfo(EnvironmentInformation env) {
           EnvironmentInfo = env;
        }

        /**
         * Constructs REST request URL
         * @return URL
         */
        static String getRequestURL() {
            // The scheme depends on the port alone: 443 gives https, anything else http. Either
            // format branch yields scheme, "://", host, ":" and the port, so the port is always
            // written, followed by the address format unchanged. For example, port 8080 gives http
            // with ":8080" after the host, then the path.
            EnvironmentInformation env = Kaleido.getEnvironmentInfo();

            String protocol;
            String host;
            Integer port;
            String path;

            protocol = (env.getRequestPort() == 443) ? "https" : "http";
            host = env.getRequestHost();
            port = env.getRequestPort();
            path = env.getRequestAddressFormat();

            return (port == 443 ? String.format("%s://%s:%d", protocol, host, port) : String.format("%s://%s:%d", protocol, host, port)) +
                    path;

        }

        /**
         * Constructs WebSocket push URL
         * @return URL
         */

        static String getPushURL() {
            // Built like getRequestURL, from the push host, port and path, with wss for port 443
            // and ws otherwise.
            EnvironmentInformation env = Kaleido.getEnvironmentInfo();

            String protocol;
            String host;
            Integer port;
            String path;

            protocol = (env.getPushPort() == 443) ? "wss" : "ws";
            host = env.getPushHost();
            port = env.getPushPort();
            path = env.getPushAddressFormat();

            return (port == 443 ? String.format("%s://%s:%d", protocol, host, port)
                    : String.format("%s://%s:%d", protocol, host, port)) + path;
        }

        public static int getMaxHistorySize() {
            return MaxHistorySize;
        }

        public static int getMinHistorySize(){
            return MinHistorySize;
        }

        static Integer getTimeout() {
            return Timeout;
        }

        public static void setTimeout(int timeout) {
            Timeout = timeout;
        }

        static Boolean getInMemoryStorage() {
            return InMemoryStorage;
        }

        public static void setInMemoryStorage(boolean inMemoryStorage) {
            InMemoryStorage = inMemoryStorage;
        }

        static Integer getMaxLocalBuffer() {
            return MaxLocalBuffer;
        }

        public static void setMaxLocalBuffer(int size) {
            MaxLocalBuffer = size;
        }

        static Integer getInitialRetrialDelay() {
            return InitialRetrialDelay;
        }

        static Integer getMaxRetrialDelay() {
            return MaxRetrialDelay;
        }

        public static String getApiGwConsumerId() {
            return ApiGwConsumerId;
        }

        public static void setApiGwConsumerId(String apiGwConsumerId) {
            ApiGwConsumerId = apiGwConsumerId;
        }

        public static Integer getCapacityLimit() {
            return CapacityLimit;
        }

        public static void setCapacityLimit(int capacityLimit) {
            CapacityLimit = capacityLimit;
        }
    }
}
