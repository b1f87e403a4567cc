/*
 * Connects Kaleido to an Android application. The constructor stores the application and registers
 * one lifecycle handler for both activity and component callbacks. It then passes that handler,
 * with a NetworkStateManager, to AndroidSyncAgents.init, whose createRealtime and createManual
 * register each new agent with both. The overrides supply the Android WebSocket, SQLite storage
 * and the configuration stream.
 */
package com.naver.kaleido;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class AndroidContextImpl extends JavaContextImpl {
    /**
     * Static, so each new instance replaces both fields, while an earlier handler stays registered
     * with its application.
     */
    private static android.content.Context context;
    private static ActivityLifeCycleHandler handler;
    
    public AndroidContextImpl(Application application) {
        // The super call must come first, so a null application passes a null class up and only
        // then gets the IllegalArgumentException below.
        super(application == null ? null : application.getClass());
        
        if (application == null)
            throw new IllegalArgumentException("Application can't be null");
        
        // Must be set before the NetworkStateManager below is built from it.
        context = application;
        handler = new ActivityLifeCycleHandler();
        application.registerActivityLifecycleCallbacks(handler);
        application.registerComponentCallbacks(handler);
        AndroidSyncAgents.init(AndroidContextImpl.class, new NetworkStateManager(context), handler);
    }
    
    @Override
    protected WebSocket createWebSocket(PrivAuthentication auth) {
        return new WebSocketAndroid(auth);
    }
    
    @Override
    protected StorageManager getStorageManager(String localDBKey) {
        return new SQLiteStorageManagerAndroid(context, localDBKey);
    }
    
    @Override
    protected InputStream getConfig() {
        /*
         * The location comes from the "kaleido_conf" system property or
         * environment variable; it is opened as a URL first, then as an asset.
         */
        InputStream conf = null;
        // The system property takes precedence over the environment variable of the same name.
        String confUrl = System.getProperty(KALEIDO_CONF);
        if (confUrl == null) {
            confUrl = System.getenv().get(KALEIDO_CONF);
        }
        
        if (confUrl != null) {
            try {
                // A malformed URL is also an IOException, so any string that cannot be opened as a
                // URL is tried as an asset path instead.
                conf = new URL(confUrl).openStream();
            } catch (IOException e) {
                try {
                    conf = context.getAssets().open(confUrl);
                } catch (IOException e1) {
                    log.error("Could not open '{}'.", confUrl);
                }
            }
            if (conf == null) {
                log.error("[KALEIDO] Could not loaded '{}' resource.", confUrl);
                throw new IllegalArgumentException("Could not loaded a resource: " + confUrl);
            }
        }
        // Null only when neither the property nor the environment variable is set; a set but
        // unopenable location throws instead.
        return conf;
    }
    
}
