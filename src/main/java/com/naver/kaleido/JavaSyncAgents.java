/*
 * Static factory for sync agents; it refuses to build any until a Java context has registered its
 * class through init.
 */
package com.naver.kaleido;

public class JavaSyncAgents {
    private static Class<? extends Context> contextClass = null;

    private JavaSyncAgents() {

    }

    // called from JavaContextImpl when it is constructed
    static void init(Class<? extends Context> cls) {
        contextClass = cls;
    }

    public static SyncAgent createRealtime(){
        checkInit();


        return new SyncAgentRealtime();
    }

    public static SyncAgent createRealtime(BasicHandler<OnSync> syncHandler){
        checkInit();


        return new SyncAgentRealtime(syncHandler);
    }

    public static SyncAgent createManual(){
        checkInit();


        return new SyncAgentManual();
    }

    /**
     * Passes the recorded class to KaleidoManagerImpl.checkContext and throws if it is rejected,
     * naming the registered class, or null, in the message.
     */
    static void checkInit(){
        if (!KaleidoManagerImpl.checkContext(contextClass)) throw new KaleidoRuntimeException(
                JavaSyncAgents.class.getName() + " can be used after initializing JavaContext, but "
                        + (contextClass == null ? "null" :contextClass.getSimpleName()));
    }
}
