/*
 * Forwards role lifecycle events to EfunEvent.logEvent, but only for names in a fixed whitelist.
 * allowOpen always returns true, so this reporter has no resource switch.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.util.Log;

import com.talnora.ads.event.EfunEvent;

public class AdsEfunUtil extends AdsBaseUtil {

    /**
     * Underscore-delimited whitelist; hasEvent wraps each name in underscores before searching it.
     */
    String events = "_createdRole_loginRole_logoutRole_upgradeRole_finishguide_";

    @Override
    public boolean allowOpen(Activity activity) {
        return  true;
    }

    private boolean hasEvent(String event){
        // Wrapping prevents partial matches: "loginRole" finds "_loginRole_", but "Role" and an
        // empty name never match. A null event becomes "_null_" and is rejected.
        if(events.contains("_"+event+"_")){
            return  true;
        }
        return false;
    }

    /**
     * efun信息上报
     * @param act
     * @param userId
     * @param level
     * @param event
     */
    public void efunEventBase(Activity act, String userId, String level, String event) {
        try{
            if(hasEvent(event)) {
                EfunEvent.logEvent(act, userId, event, level);
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "efun日志上报出错："+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "efun日志上报出错："+e.getMessage());
        }

    }

}
