package com.naver.kaleido;

import java.util.List;

/**
 * Entry point of Kaleido: initialise it once with a context ({@link JavaContext} or
 * {@link AndroidContext}), then open clients by workspace and local key.
 */
public final class KaleidoManager extends KaleidoManagerImpl {

    private KaleidoManager() {
    }

    /**
     * Initialises Kaleido with an unencrypted local database.
     */
    public static <C extends Context> void init(C context) {
        init(context, null);
    }

    /**
     * Initialises Kaleido; a non-null password encrypts the local database.
     */
    public static <C extends Context> void init(C context, String databasePassword) {
        KaleidoManagerImpl.init(context, databasePassword);
    }

    /**
     * Opens the client stored under localKey in the workspace, or makes a new local one.
     */
    public static KaleidoClient getClient(Authentication authentication, String workspaceKey, String localKey) {
        return doGetClient(authentication, workspaceKey, localKey);
    }

    /**
     * Disconnects and closes an open client; its data stays stored.
     *
     * @return false when the client was not open
     */
    public static boolean closeClient(KaleidoClient client) {
        return removeClient(client);
    }

    /**
     * @return the (hashed) local keys of the clients stored in the workspace
     */
    public static List<String> getLocalClientList(String workspaceKey) {
        return doGetLocalClientList(workspaceKey);
    }

    /**
     * Deletes a stored client that is not open.
     */
    public static boolean deleteLocalClient(String workspaceKey, String localKey) {
        return doDeleteLocalClient(workspaceKey, localKey);
    }

    /**
     * Deletes the database of a workspace that no open client uses.
     */
    public static boolean deleteLocalWorkspace(String workspaceKey) {
        return doDeleteLocalWorkspace(workspaceKey);
    }

    static String getInitializedClassName() {
        Class clazz = getInitializedClass();
        return clazz == null ? null : clazz.getName();
    }
}
