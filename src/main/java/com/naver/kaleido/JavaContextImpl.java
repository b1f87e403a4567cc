/*
 * Supplies the plain-Java platform pieces for Context: a Jetty-backed socket, a SQLite storage
 * manager and a configuration stream. Constructing it registers this class with JavaSyncAgents,
 * whose factory methods refuse to work before that.
 */
package com.naver.kaleido;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class JavaContextImpl extends Context {
    final static String KALEIDO_CONF = "kaleido_conf";
    Class clazz;

    public JavaContextImpl(Class clazz) {
        this.clazz = clazz;

        JavaSyncAgents.init(JavaContextImpl.class);
    }

    /*** Platform Related Abstract Methods ***/
    @Override
    protected WebSocket createWebSocket(PrivAuthentication authentication) {
        return new WebSocketJetty(authentication);
    }

    @Override
    protected StorageManager getStorageManager(String databasePassword) {
        return new SQLiteStorageManagerJava(databasePassword);
    }

    @Override
    protected InputStream getConfig() {

        // The system property takes precedence over the environment variable of the same name;
        // with neither set, null is returned.
        String conf = System.getProperty(KALEIDO_CONF);
        if (conf == null) {
            conf = System.getenv().get(KALEIDO_CONF);
        }
        if (conf == null) {
            return null;
        }

        InputStream in;
        // The value is tried as a URL first. If opening it fails, a malformed URL included, it is
        // loaded as a class-path resource relative to the given class, or to this class when none
        // was given.
        try {
            in = new URL(conf).openStream();
        } catch (IOException e) {
            if (clazz != null) {
                in = clazz.getResourceAsStream(conf);
            } else {
                in = JavaContextImpl.class.getResourceAsStream(conf);
            }
        }

        if (in == null){
            log.error("[KALEIDO] Could not loaded '{}' resource.", conf);
            throw new IllegalArgumentException("Could not loaded a resource: " + conf);
        }

        return in;
    }

    @Override
    protected Class getInitializedClass() {
        return clazz;
    }
}
