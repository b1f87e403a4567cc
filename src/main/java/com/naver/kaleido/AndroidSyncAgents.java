package com.naver.kaleido;

/**
 * Factory class to create a sync agent
 * 
 */
public class AndroidSyncAgents {
    
    /**
     * Stays null until AndroidContextImpl calls init. Until then, checkInit rejects agent
     * creation.
     */
    static Class<? extends Context> contextClass = null;
    private static NetworkStateManager manager;
    private static ActivityLifeCycleHandler handler;
    
    AndroidSyncAgents() {
    }
    
    /**
     * Initialize sync agents
     */
    static void init(Class<? extends Context> contextClass, NetworkStateManager manager,
            ActivityLifeCycleHandler handler) {
        AndroidSyncAgents.contextClass = contextClass;
        AndroidSyncAgents.manager = manager;
        AndroidSyncAgents.handler = handler;
    }
    
    /**
     * Create a realtime synchronizer to synchronize operations seamlessly
     * 
     * @return synchronizer to manage Kaleido datas
     */
    public static SyncAgent createRealtime() {
        // Same as createRealtime(handler) with no handler.
        return createRealtime(null);
    }
    
    /**
     * Create a realtime synchronizer to synchronize operations seamlessly
     * 
     * @param handler
     *            receive and sync notifications
     * @return synchronizer to manage Kaleido datas
     */
    public static SyncAgent createRealtime(BasicHandler<OnSync> handler) {
        // Each agent is registered with both the network manager and the lifecycle handler, so it
        // receives both kinds of events.
        checkInit();
        SyncAgentRealtimeAndroid agent = new SyncAgentRealtimeAndroid(handler);
        AndroidSyncAgents.manager.register(agent);
        AndroidSyncAgents.handler.register(agent);
        return agent;
    }
    
    /**
     * Create a manual synchronizer
     * 
     * @return synchronizer to manage Kaleido datas
     */
    public static SyncAgent createManual() {
        checkInit();
        SyncAgentManualAndroid agent = new SyncAgentManualAndroid();
        AndroidSyncAgents.manager.register(agent);
        AndroidSyncAgents.handler.register(agent);
        return agent;
    }
    
    /**
     * Throws KaleidoRuntimeException unless KaleidoManagerImpl.checkContext accepts contextClass.
     * This includes the case before init, when contextClass is null.
     */
    static void checkInit() {
        if (contextClass == null || !KaleidoManagerImpl.checkContext(contextClass))
            throw new KaleidoRuntimeException(AndroidSyncAgents.class.getName()
                    + " can be used after initializing AndroidContext, but "
                    + (contextClass == null ? "null" : contextClass.getSimpleName()));
    }
    
}
