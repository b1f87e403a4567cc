/*
 * Process-wide registry for SDK callbacks and the logged-in user. All state is static, so the
 * singleton and the static methods share it: one logout listener, one share callback, callbacks
 * keyed by string, an app context, a platform id and a one-entry user cache. The user is also
 * persisted in the Efun.db preferences file, and getUser falls back to that file when the cache is
 * empty. Methods given a null context use the one stored by setContext, so it has to be set first.
 */
package com.talnora.krui.callback;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnora.core.callback.EfunCallBack;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EfunCallbackManager {

    private static EfunCallbackManager instance = new EfunCallbackManager();

    private EfunCallbackManager() {

    }

    public static EfunCallbackManager getInstance() {
        return instance;
    }

    private static Context context;

    /**
     * Holds at most one listener; setLogoutListener replaces any earlier one.
     */
    private static final List<EfunLogoutListener> logoutListeners = new ArrayList<>();

    public void setLogoutListener(final EfunLogoutListener listener) {
        logoutListeners.clear();
        logoutListeners.add(listener);
    }

    /**
     * Returns null when no listener was set, because the failing get(0) is caught.
     */
    public EfunLogoutListener getLogoutListener(){
        EfunLogoutListener listener = null;
        try{
            listener = logoutListeners.get(0);
        }catch(Exception e){

        }

        return listener;
    }

    //分享
    private static final List<EfunInstagramCallback> instagram = new ArrayList<>();

    public static final String ACTIVITY_CALLBACK ="activity_callback";

    /**
     * A later setCallback with the same key replaces the earlier callback; a stored null reads
     * back as null.
     */
    private static final Map<String,EfunCallBack> callbacks = new HashMap<>();


    public static void setContext(Context ctx){
        context = ctx;
    }

    public static Context getContext (){
        return context;
    }

    private static final List<LoginParameters> userMessage = new ArrayList<>();

    /**
     * Caches the user and writes id, sign and timestamp to Efun.db with a blocking commit. The
     * context from setContext is used when none is given. Write errors are ignored. A null user
     * removes them and clears the platform id, so getUser gives null afterwards.
     */
    public static void setUser(Context context,LoginParameters user) {
        // A null user is cached as a null entry, which getUser treats the same as an empty cache.
        userMessage.clear();
        userMessage.add(user);
        try {
            SharedPreferences sp;
            if (context != null) {
                sp = context.getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
            } else {
                sp = getContext().getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor pref = sp.edit();
            if (user == null) {
                pref.remove("efunUserId").remove("efunSign").remove("efuntime");
            } else {
                pref.putLong("efunUserId", user.getUserId());
                pref.putString("efunSign", user.getSign());
                pref.putLong("efuntime", user.getTimestamp());
            }
            pref.commit();
        }catch(Exception e){

        }
        if (user == null) {
            setPlatformId(null);
        }
    }

    /**
     * Empties the cache and every key in Efun.db, not only the three user keys; the platform id is
     * left as it is.
     */
    public static void cleanUserStom(Context context) {
        userMessage.clear();
        SharedPreferences sp;
        if (context != null) {
            sp = context.getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
        } else {
            sp = getContext().getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor pref = sp.edit();
        pref.clear();
        pref.commit();
    }

    public static LoginParameters getUser(Context context) {
        // On a cache miss, the user is rebuilt from preferences on every call and is not stored
        // back in the cache. Example: efunUserId 42 gives a user with id 42, sign "" and time 0 if
        // those keys are missing; a missing or non-positive id gives null.
        if (userMessage.size() == 0 || userMessage.get(0) == null) {
            SharedPreferences sp;
            if (context != null) {
                sp = context.getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
            } else {
                sp = getContext().getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
            }
            long id = sp.getLong("efunUserId", 0);
            if (id <= 0) {
                return null;
            }
            LoginParameters user = new LoginParameters();
            user.setUserId(id);
            user.setTimestamp(sp.getLong("efuntime", 0));
            user.setSign(sp.getString("efunSign", ""));
            return user;
        }
        return userMessage.get(0);
    }

    /**
     * Cleared by setUser(null); cleanUserStom does not touch it.
     */
    private static String platFormId ;

    public static void setPlatformId(String platformId) {
        platFormId = platformId;
    }

    public static String getPlatformId() {
        return platFormId;
    }

    /**
     * Replaces any earlier share callback; getInstagram returns null until one is set.
     */
    public void setInstagram(EfunInstagramCallback callback){
        instagram.clear();
        instagram.add(callback);
    }

    public void setCallback(String key,EfunCallBack callback) {
        if(callbacks != null){
            callbacks.put(key,callback);
        }
    }

    public EfunCallBack getCallback(String key) {
        return callbacks.containsKey(key)?callbacks.get(key):null;
    }

    public EfunInstagramCallback getInstagram() {
        return instagram == null || instagram.size() == 0?null:instagram.get(0);
    }

}
