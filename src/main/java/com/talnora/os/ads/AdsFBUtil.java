/*
 * Drives the Facebook SDK: app activation through EfunFacebookProxy, plain events, and purchases
 * logged with AppEventsLogger. Two resource switches gate it. allowOpen reads ADS_FACEBOOK through
 * the cached getAdsKey, while both event methods check efunFbEvent through the uncached getOther
 * on every call. Every method logs and swallows Exception and Error.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.efun.EfunFacebookProxy;

public class AdsFBUtil extends AdsBaseUtil {
    String keyName = "ADS_FACEBOOK";

    @Override
    public boolean allowOpen(Activity activity) {
        String value = getAdsKey(activity, keyName);
        // The check is case-sensitive: only "true", "Y" or "y" turn it on, so "TRUE" or "yes"
        // leave it off.
        boolean isopen = ("true".equals(value) || "Y".equals(value) || "y".equals(value));
        Log.i("efun", "fb广告"+ (isopen? "允许开启":"不允许开启"));
        return isopen;
    }

    /**
     * 判断是否允许上报事件
     * @return
     */
    private boolean allowSubmitEvent(Activity activity){
        boolean isopen = false;
        // Read with getOther rather than getAdsKey, so the value is fetched fresh and is not
        // confused with the ADS_FACEBOOK value cached in the base class.
        String value = getOther(activity, "efunFbEvent");
        if(("true".equals(value) || "Y".equals(value) || "y".equals(value))){
            isopen = true;
        }
        return isopen;
    }

    /**
     * 激活facebook
     * @param activity
     */
    public void efunInit(Activity activity) {

        try {
            EfunFacebookProxy.activateApp(activity);
            Log.i("efun", "广告——>facebook启动");
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "fb激活失败："+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "fb激活失败："+e.getMessage());
        }
    }

    /**
     * 普通事件上报
     * @param act
     * @param eventName
     */
    public void efunEventBase(Activity act, String eventName){
        try{
            if(allowSubmitEvent(act)) {
                // A proxy is constructed before the static tracking call, and the instance is not
                // kept.
                new EfunFacebookProxy(act);
                EfunFacebookProxy.trackingEvent(act, eventName);
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "fb事件上报出错:"+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "fb事件上报出错:"+e.getMessage());
        }
    }

    /**
     * 储值事件上报
     * @param act
     * @param price
     * @param productId
     */
    public void efunEventPurchase(final Activity act, final double price, final String productId){
        try {
            //判断是否允许上报
            if(allowSubmitEvent(act)) {

                final Bundle parameters = new Bundle();
                parameters.putString("fb_num_items", "1");
                parameters.putString("fb_currency", "USD");
                parameters.putString("fb_content_type", "product");
                parameters.putString("fb_content_id", productId);

                // If the SDK is not initialized yet, the purchase is logged from the
                // initialization callback instead, which is why the activity, price and bundle are
                // final.
                if (FacebookSdk.isInitialized()) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(act);
                    // The price is passed as the event value, in USD per fb_currency. For example,
                    // 4.99 with "gem_pack" logs fb_mobile_purchase with value 4.99 and
                    // fb_content_id "gem_pack".
                    logger.logEvent("fb_mobile_purchase", price, parameters);
                } else {
                    FacebookSdk.sdkInitialize(act.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                        @Override
                        public void onInitialized() {
                            AppEventsLogger logger = AppEventsLogger.newLogger(act);
                            logger.logEvent("fb_mobile_purchase", price, parameters);
                        }
                    });
                }
                // This line can run before the callback path has logged anything, so it marks the
                // request rather than confirmed delivery.
                Log.i("efun", "广告——>facebook储值上报" + price);
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "fb储值上报失败:"+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "fb储值上报失败:"+e.getMessage());
        }

    }
}
