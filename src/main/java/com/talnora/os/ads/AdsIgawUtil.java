/*
 * Controls IGAWorks session tracking. allowOpen enables it only when the manifest has an
 * igaworks_app_key meta-data entry. registerReferrer turns on automatic session tracking for the
 * application and registers the referrer. onResume and onPause start and end a session, pairing
 * with the activity lifecycle callbacks of the same names.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.IgawCommon;

public class AdsIgawUtil extends AdsBaseUtil {

    @Override
    public boolean allowOpen(Activity activity) {
        String keyValue = "";
        try {
            // The key comes from manifest meta-data, not from string resources as in the other
            // helpers.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, which leaves the
            // key empty.
            if (appInfo.metaData != null) {
                keyValue = appInfo.metaData.getString("igaworks_app_key");
            }
            Log.i("efun", " igaw广告 " + (isEmpty(keyValue)? "不允许启动":"允许启动"));
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return !isEmpty(keyValue);
    }

    public void onResume(Activity activity) {
        try {
            IgawCommon.startSession(activity);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "igaw启动失败："+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "igaw启动失败："+e.getMessage());
        }
    }


    public void onPause(Activity activity) {
        try {
            IgawCommon.endSession();
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "igaw暂停失败:"+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "igaw暂停失败:"+e.getMessage());
        }
    }


    public void registerReferrer(Activity activity) {
        try {
            // Automatic session tracking is enabled on the Application before the referrer is
            // registered.
            IgawCommon.autoSessionTracking(activity.getApplication());
            IgawCommon.registerReferrer(activity);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "igaw暂停失败:"+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "igaw暂停失败:"+e.getMessage());
        }
    }
}
