/*
 * Common base for the ad helpers. Each subclass decides in allowOpen whether its SDK may start,
 * and reads string resources through getAdsKey, which caches one value per instance, or getOther,
 * which looks the value up on every call.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.content.Context;

import com.talnora.core.tools.EfunResourceUtil;

public abstract class AdsBaseUtil {

    private String adsKey = "";

    /**
     * Caches the first non-empty lookup, after which any keyName returns that cached value. An
     * empty result is not cached, so it is retried on the next call.
     */
    protected String getAdsKey(Context context, String keyName){
        if(isEmpty(adsKey)){
            adsKey = EfunResourceUtil.findStringByName(context, keyName);
        }
        return adsKey;
    }
    protected String getOther(Activity activity, String keyName){
        String rs = "";
        if(!isEmpty(keyName)) {
            rs = EfunResourceUtil.findStringByName(activity, keyName);
        }
        return rs;
    }

    public  abstract boolean allowOpen(Activity activity);

    protected boolean isEmpty(String str){
        if(str == null || "".equals(str)){
            return true;
        }
        return false;
    }

}
