/*
 * Holds process-wide Kaleido state in static members: init stores the context, loads configuration
 * and obtains the storage manager, and most other entry points call checkInit first so they fail
 * before init has run. doGetClient caches open clients in activeClients under the workspace key
 * joined with the SHA-256 of the local key, reusing a cached client or loading or creating one
 * from workspace storage. removeClient evicts and destroys a client and closes its workspace
 * storage, while the listing and deletion helpers open storage only when it exists, close it
 * afterwards, and refuse to touch a client or workspace still in use.
 */
package com.naver.kaleido;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.naver.kaleido.PrivTransform.Transform;

/**
 * Kaleido manager class.
 */
abstract class KaleidoManagerImpl {
    /**
     * The anonymous class's enclosing class is KaleidoManagerImpl, so the logger is named after
     * this class.
     */
    static final Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    /** Map of currently active clients owned by this workspace, identified by workspace & clientKey */
    static final Map<String, KaleidoClientImpl> activeClients = new HashMap<>();

    /**
     * Null until init runs; checkInit and getInitializedClass treat null as not initialized.
     */
    private static Context context = null;
    /** db storage manager */
    private static StorageManager storageManager;

    /**
     * init
     * @param context context
     * @param databasePassword password for the local database
     */
    protected static <C extends Context> void init(C context, final String databasePassword) {
        log.info("KaleidoManager.init =======================================================================================================>");
        // On a repeated init only the context is replaced: configuration is not reloaded and the
        // storage manager stays the one built from the first context and password.
        if (KaleidoManagerImpl.context != null) {
            KaleidoManagerImpl.context = context;
        } else {
            KaleidoManagerImpl.context = context;

            // try-with-resources closes the config stream; a load failure is only logged, and init
            // still goes on to obtain the storage manager.
            try (InputStream conf = KaleidoManagerImpl.context.getConfig()) {
                Config.load(Config.class, conf);
            } catch(IOException | IllegalAccessException e) {
                log.error("[KALEIDO] Could not loaded a configuration.", e);
            }
            storageManager = KaleidoManagerImpl.context.getStorageManager(databasePassword);
        }
    }

    /**
     * client open
     * @param authInfo authentication
     * @param workspaceKey workspace of the client
     * @param localKey client to open
     * @return active or newly initialized client
     */
    protected static KaleidoClient doGetClient(final Authentication authInfo,
            final String workspaceKey,
            final String localKey) {

        checkInit();

        PrivAuthentication privAuth = PrivAuthentication.create(authInfo, workspaceKey);

        // The raw local key is hashed before lookup, so the cache key and the stored client record
        // both use the hash, e.g. workspace "w" and local key "k" give the cache key "w" +
        // sha256("k").
        String hashedLocalKey = Transform.sha256(localKey);
        String storageKey = getKeyForClient(workspaceKey, hashedLocalKey);
        KaleidoClientImpl client = activeClients.get(storageKey);    // (workspace,key)

        if (client != null) {
            // client was found in memory; check its authentication type and return it
            boolean auth = AuthValidator.checkAuthType(client.getClientId().getOwnerType(), authInfo);
            // A cached client is returned only if its owner type matches authInfo; otherwise this
            // throws instead of reusing it.
            if (!auth) {
                throw new KaleidoRuntimeException("improper authentication is set.");
            }

            return client;
        } else {
            // attempt to load client from storage
            final Storage storage = getStorage(workspaceKey);
            RecordClient clientRecord = storage.loadClient(hashedLocalKey);
            ClientId clientId = null;

            // With no stored record, a new local ClientId takes its owner type from authInfo, so
            // there is nothing to check against.
            if (clientRecord == null) {
                // client not existing; create a new one of the given user type
                final UserType ownerType = authInfo.getOwnerType();
                clientId = ClientId.createLocal(hashedLocalKey, ownerType);
            } else {
                clientId = clientRecord.getClientId();
                boolean auth = AuthValidator.checkAuthType(clientId.getOwnerType(), authInfo);
                if (!auth) {
                    throw new KaleidoRuntimeException("improper authentication is set.");
                }
            }
            // Order matters: privAuth is linked to the client before client.init, and the client
            // is cached only after init returns, so a throwing init leaves nothing in
            // activeClients.
            client = new KaleidoClientImpl(clientId, privAuth, workspaceKey, storage);
            privAuth.setClient(client);
            client.init();
            activeClients.put(storageKey, client);
        }

        return client;
    }

    static Class getInitializedClass() {
        return (context == null) ? null : context.getInitializedClass();
    }

    /**
     * Plain concatenation with no separator; both overloads must build the same string for lookups
     * and removals to match.
     */
    static String getKeyForClient(final String workspaceKey, final String hashedClientKey) {
        return workspaceKey + hashedClientKey;
    }

    static String getKeyForClient(final KaleidoClientImpl client) {
        // getName stands in for the hashed local key here, so removeClient finds the entry only
        // when the name equals the hash used in doGetClient.
        return getKeyForClient(client.getWorkspaceKey(), client.getName());
    }

    static void checkInit() {
        if (context == null) {
            throw new KaleidoRuntimeException("Call KaleidoManager.init() method before creating Kaleido client");
        }
    }

    static boolean checkContext(Class<? extends Context> contextClass) {
        checkInit();

        return (contextClass.isInstance(context));
    }

    /**
     * @param privAuth authentication for the connection
     * @return new web socket
     */
    static WebSocket createConnection(PrivAuthentication privAuth) {
        checkInit();

        return context.createWebSocket(privAuth);
    }

    protected static boolean removeClient(final KaleidoClient client) {
        checkInit();

        KaleidoClientImpl c = (KaleidoClientImpl)client;
        String key = getKeyForClient(c);
        // Only cached clients are removed; the entry is dropped before destroy runs, and the
        // workspace storage is closed afterwards. Returns false for a client not in the cache.
        if (activeClients.containsKey(key)) {
            activeClients.remove(key);
            String workspaceKey = c.getWorkspaceKey();
            c.destroy();
            storageManager.close(workspaceKey);
            return true;
        }

        return false;
    }

    /**
     * @param workspaceKey workspace to list
     * @return keys of the locally stored clients
     */
    protected static List<String> doGetLocalClientList(final String workspaceKey) {
        checkInit();

        // getStorageIfExist avoids creating storage for an unknown workspace, which yields an
        // empty list.
        Storage storage = storageManager.getStorageIfExist(workspaceKey);
        if (storage == null) {
            return new ArrayList<>();
        }
        List<String> clients = storage.getClientList();
        storageManager.close(workspaceKey);
        return clients;
    }

    /**
     * @param workspaceKey
     * @param localKey
     */
    protected static boolean doDeleteLocalClient(final String workspaceKey, final String localKey) {
        checkInit();

        // Returns false when the workspace has no storage, the client is still cached, or no
        // record exists; storage opened here is closed on every path after it is obtained.
        if (!storageManager.existStorage(workspaceKey)) {
            return false;
        }
        String hashedLocalKey = Transform.sha256(localKey);
        String storageKey = getKeyForClient(workspaceKey, hashedLocalKey);
        if (activeClients.get(storageKey) != null) {
            log.warn("Cannot delete Kaleido client; the client is in use.");
            return false;
        }

        Storage storage = storageManager.getStorageIfExist(workspaceKey);
        if (storage == null) {
            // no such storage
            return false;
        }

        RecordClient recordClient = storage.loadClient(hashedLocalKey);
        if (recordClient == null) {
            // no such client
            storageManager.close(workspaceKey);
            return false;
        }

        ClientId clientId = recordClient.getClientId();
        storage.deleteClient(clientId);

        storageManager.close(workspaceKey);
        return true;
    }

    /**
     * 워크스페이스 삭제
     * @param workspaceKey workspace to delete
     */
    protected static boolean doDeleteLocalWorkspace(final String workspaceKey) {
        checkInit();

        // A workspace whose storage is loaded is left alone, since active clients may still use
        // it.
        if (storageManager.isLoaded(workspaceKey)) {
            log.warn("Cannot clear workspace; the workspace \"{}\" is in use.", workspaceKey);
            return false;
        }

        return storageManager.removeStorage(workspaceKey);
    }

    static Storage getStorage(final String workspaceKey) {
        checkInit();
        // doGetClient uses the result without a null check, unlike the getStorageIfExist callers.
        return storageManager.getStorage(workspaceKey);
    }

    static void deleteDatabase(final String dbPath) {
        checkInit();
        // The boolean from removeStorage is discarded here.
        storageManager.removeStorage(dbPath);
    }

}
