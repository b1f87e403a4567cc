package com.talnora.os.ads;

import android.app.Activity;
import android.util.Log;

import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.krappcomment.AppCommentEntrance;
import com.talnora.krappcomment.callback.OnAppCommentCallback;

/**
 * Rating-prompt wrapper. The flag is read on each call, not through the cached getAdsKey.
 */
public class AdsGradeUtil extends AdsBaseUtil {

    @Override
    public boolean allowOpen(Activity activity) {
        boolean isopen = false;
        String keyname = EfunResourceUtil.findStringByName(activity, "efun_allow_openGrade");


        if (!isEmpt(keyname)) {
            // Lowercased first, so "TRUE", "Yes" and "Y" also enable it; null or empty leaves it
            // off.
            keyname = keyname.toLowerCase();
            if ("true".equals(keyname) || "y".equals(keyname) || "yes".equals(keyname)) {
                isopen = true;
            }
        }
        return isopen;
    }

    public void efunInit(Activity activity) {
        // Exceptions and Errors are only logged, so a failing prompt never interrupts the caller.
        try {
            AppCommentEntrance.getInstance().init(activity);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "评级弹框初始化出错："+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "评级弹框初始化出错："+e.getMessage());
        }
    }

    public void efunOpenGrade(Activity activity, OnAppCommentCallback appCommentCallback) {
        try {
            AppCommentEntrance.getInstance().startAppComment(activity, appCommentCallback);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "评级弹框显示出错："+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "评级弹框显示出错："+e.getMessage());
        }
    }

    public void efunClearGrade(Activity activity) {

        try {
            AppCommentEntrance.getInstance().clearCommentStatus(activity);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "评级弹框清理出错："+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "评级弹框清理出错："+e.getMessage());
        }
    }

}
