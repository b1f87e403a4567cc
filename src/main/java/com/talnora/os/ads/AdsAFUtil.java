/*
 * Reports launches, plain events and purchases to the AppsFlyer SDK, using the dev key read
 * through the shared getAdsKey lookup on the resource named by keyName. allowOpen only checks that
 * this key is non-empty, and callers consult it before using the other methods. Each reporting
 * method repeats the same setup on the singleton before sending: device ids, user id, USD
 * currency, then startTracking with the key. So no method depends on efunInit having run first.
 * Every method logs and swallows both Exception and Error, so a reporting failure never reaches
 * the caller.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class AdsAFUtil extends AdsBaseUtil {
    /**
     * Resource name of the dev key, passed to getAdsKey, which caches the first non-empty value it
     * finds for this instance.
     */
    String keyName = "efunAppsflyerDevKey";

    @Override
    public boolean allowOpen(Activity activity) {
        boolean allow = true;
        String keyvalue = getAdsKey(activity, keyName);
        // An unset or empty resource string keeps the SDK off.
        if (isEmpty(keyvalue)) {
            allow = false;
        }
        Log.i("efun", "appsFlyer广告"+ (allow? "允许开启":"不允许开启"));
        return allow;
    }

    /**
     * 初始化
     * @param activity
     */
    public void efunInit(Activity activity) {
        try {
            AppsFlyerLib.getInstance().setImeiData(EfunLocalUtil.getLocalImeiAddress(activity));
            AppsFlyerLib.getInstance().setAndroidIdData(EfunLocalUtil.getLocalAndroidId(activity));
            AppsFlyerLib.getInstance().setAppUserId("My-Unique-ID");
            AppsFlyerLib.getInstance().setCurrencyCode("USD");
            // startTracking is given the Application and the dev key, and the launch is then
            // tracked on the activity with the same key.
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), getAdsKey(activity, keyName));

            AppsFlyerLib.getInstance().trackAppLaunch(activity, getAdsKey(activity, keyName));
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "af激活出错:" + e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "af激活出错:" + e.getMessage());
        }
    }

    /**
     * 普通事件上报
     * @param act
     * @param eventName
     */
    public void efunEventBase(Activity act, String eventName){

        try{
            Log.i("efun", "appsflyer-event:" + eventName);
            AppsFlyerLib.getInstance().setImeiData(EfunLocalUtil.getLocalImeiAddress(act));
            AppsFlyerLib.getInstance().setAndroidIdData(EfunLocalUtil.getLocalAndroidId(act));
            AppsFlyerLib.getInstance().setAppUserId("My-Unique-ID");
            AppsFlyerLib.getInstance().setCurrencyCode("USD");
            AppsFlyerLib.getInstance().startTracking(act.getApplication(), getAdsKey(act, keyName));

            // Plain events carry no value map, so only the event name is sent.
            AppsFlyerLib.getInstance().trackEvent(act, eventName, null);

        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "af普通上报出错:"+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "af普通上报出错:"+e.getMessage());
        }
    }

    /**
     * 储值事件上报
     * @param act
     * @param price
     * @param productId
     */
    public void efunEventPurchase(final Activity act, double price, String productId) {
        try {
            Log.i("efun", "appsflyer-payevent:"+price+"  "+productId);

            String value = EfunResourceUtil.findStringByName(act, "efunAppsflyerPurchase");

            // Only the exact strings "true", "Y" or "y" enable purchase reporting. "True", "yes"
            // or a missing resource skip the event and only write a log line.
            if(!("true".equals(value) || "Y".equals(value) || "y".equals(value))){
                Log.i("efun", "AF不允许上报储值");
            }else{
                Log.i("efun", "AF允许上报储值");

                AppsFlyerLib.getInstance().setImeiData(EfunLocalUtil.getLocalImeiAddress(act));
                AppsFlyerLib.getInstance().setAndroidIdData(EfunLocalUtil.getLocalAndroidId(act));
                AppsFlyerLib.getInstance().setAppUserId("My-Unique-ID");
                AppsFlyerLib.getInstance().setCurrencyCode("USD");
                AppsFlyerLib.getInstance().startTracking(act.getApplication(), getAdsKey(act, keyName));

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Currency is fixed to USD, so price must already be a USD amount; e.g. 4.99 with
                // productId "gem_pack" sends af_revenue 4.99 and af_content_id "gem_pack".
                eventValue.put("af_revenue", price);
                eventValue.put("af_currency", "USD");
                // The content type is always the literal "category_a", whatever productId is
                // passed.
                eventValue.put("af_content_type", "category_a");
                eventValue.put("af_content_id", productId);
                AppsFlyerLib.getInstance().trackEvent(act, "af_purchase", eventValue);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("efun", "af储值上报出错:" + e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "af储值上报出错:"+e.getMessage());
        }
    }
}
