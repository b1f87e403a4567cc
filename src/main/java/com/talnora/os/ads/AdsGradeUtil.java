/*
 * Wraps the app-rating prompt from AppCommentEntrance. allowOpen reads the efun_allow_openGrade
 * resource and efunInit sets up the singleton. efunOpenGrade shows the prompt and hands results to
 * the caller's callback, and efunClearGrade resets the stored rating status. Each call logs and
 * swallows Exception and Error.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.util.Log;

import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.krappcomment.AppCommentEntrance;
import com.talnora.krappcomment.callback.OnAppCommentCallback;

public class AdsGradeUtil extends AdsBaseUtil {

    @Override
    public boolean allowOpen(Activity activity) {
        boolean isopen = false;
        // Read directly rather than through getAdsKey, so the value is not cached.
        String value = EfunResourceUtil.findStringByName(activity, "efun_allow_openGrade");


        if (!isEmpty(value)) {
            // Lowercasing first makes this check case-insensitive, unlike the other helpers:
            // "TRUE", "Y" and "Yes" all open it, while an empty or missing value keeps it closed.
            value = value.toLowerCase();
            if ("true".equals(value) || "y".equals(value) || "yes".equals(value)) {
                isopen = true;
            }
        }
        return isopen;
    }

    public void efunInit(Activity activity) {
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
            // Results arrive through appCommentCallback; if this call throws, only a log line is
            // written.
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
