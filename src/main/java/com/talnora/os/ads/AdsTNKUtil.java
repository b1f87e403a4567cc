/*
 * Opens the TNK offer wall for the logged-in user. allowOpen requires the efunTnkKey resource,
 * read through the cached getAdsKey. efunTNKAdsWall tags the session with a composite user name
 * built from the game code, user id, server and role. It then shows the popup and calls the
 * caller's close callback when the wall is dismissed.
 */
package com.talnora.os.ads;

import android.app.Activity;
import android.util.Log;

import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.web.ads.inter.EfunAdsWeb;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;

public class AdsTNKUtil extends AdsBaseUtil {

    @Override
    public boolean allowOpen(Activity activity) {
        String keyvalue = getAdsKey(activity, "efunTnkKey");
        if(isEmpty(keyvalue)) {
            return false;
        }
        return true;

    }

    /**
     * TNK广告墙
     * @param act
     * @param closeCallBack
     */
    public void efunTNKAdsWall(Activity act, final EfunAdsWeb.CloseCallBack closeCallBack, String title, String serverNumber, String roleId){

        try{
            TnkSession.enableLogging(true);
            //先获取UID
            LoginParameters parameter = EfunCallbackManager.getUser(act);
            // Without a logged-in user the wall is not shown and closeCallBack is never called.
            if(parameter != null){
                String uid = ""+parameter.getUserId();
                String gameCode = EfunResourceUtil.findStringByName(act, "efunGameCode");


                // The parts are joined with "_EFUN_". For example, game code "g1", user 123,
                // server "s2" and role "r9" give "g1_EFUN_123_EFUN_s2_EFUN_r9".
                TnkSession.setUserName(act, gameCode+"_EFUN_"+uid+"_EFUN_"+serverNumber+"_EFUN_"+roleId);

                TnkSession.popupAdList(act, title, new TnkAdListener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onLoad() {

                    }

                    @Override
                    public void onFailure(int err) {
                        // A failure only writes a log line; closeCallBack is called from onClose
                        // alone.
                        Log.i("efun", "tnk onFailure");
                    }

                    @Override
                    public void onClose(int type) {
                        Log.i("efun", "tnk onClose");
                        closeCallBack.webViewClosed(); //关闭窗口
                    }
                });
            }else{
                Log.i("efun", "没有登陆,不启动tnk广告墙");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("efun", "tnk广告墙出错:"+e.getMessage());
        }catch(Error e){
            e.printStackTrace();
            Log.e("efun", "tnk广告墙出错:"+e.getMessage());
        }

    }

}
