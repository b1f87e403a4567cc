package com.naver.kaleido;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kaleido context
 * 
 * Not for public use. Do not use this APIs directly.
 *
 */
public abstract class Context {
	final static Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    /**
     * Package-private constructor, so only classes in this package can extend Context.
     */
    Context() {
    }

    protected abstract StorageManager getStorageManager(String name);

    protected abstract InputStream getConfig();

    protected abstract WebSocket createWebSocket(PrivAuthentication auth);

    protected abstract Class getInitializedClass();
}
