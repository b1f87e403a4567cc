package com.talnora.krui.inter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.kakao.link.KakaoLink;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.krui.Fragment.login.base.CocWebViewActivity;
import com.talnora.krui.Fragment.login.base.EfunFragmentActivity;
import com.talnora.krui.blur.EfunBlurManager;
import com.talnora.krui.callback.EfunActivityCallback;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.callback.EfunInstagramCallback;
import com.talnora.krui.util.Constant;
import com.talnora.krui.util.EfunKRUITools;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.platform.login.comm.utils.EfunSwitchHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entrance to the SDK's own screens: login, user centre, web pages and shares.
 * Login and user centre open EfunFragmentActivity; web pages open CocWebViewActivity.
 */
public class EfunManager {

    public enum UrlOpenType {
        URL_SDK_VIEW
    }

    private final Context context;

    private EfunManager(Context context) {
        this.context = context;
    }

    public static EfunManager init(Context context) {
        return new EfunManager(context);
    }

    /** The listener of the last login screen opened; a login that succeeds there is handed to it. */
    private static OnEfunLoginListener loginListener;

    public static OnEfunLoginListener getLoginListener() {
        return loginListener;
    }

    /** Opens the login screen over the game (showView: the screen is shown, as the game asks). */
    public void efunBaseLogin(OnEfunLoginListener listener, boolean showView) {
        loginListener = listener;
        openAccountScreen(Constant.FragmentTags.LOGIN, new Intent());
    }

    /** Opens the user centre for the role; its logout ends in listener.afterLogout(). */
    public void efunUserCenter(Activity activity, EfunLogoutListener listener, String roleId, String roleName,
            String serverCode, String vipLevel) {
        EfunCallbackManager.getInstance().setLogoutListener(listener);
        openAccountScreen(Constant.FragmentTags.USER_CENTER, new Intent().putExtra("roleId", roleId)
                .putExtra("roleName", roleName).putExtra("serverCode", serverCode).putExtra("vipLevel", vipLevel));
    }

    /** The account screens run in EfunFragmentActivity, with the game's screen blurred behind them. */
    private void openAccountScreen(String tag, Intent intent) {
        if (context instanceof Activity) {
            EfunBlurManager.getInstance().setActivity((Activity) context);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent.setClass(context, EfunFragmentActivity.class)
                .putExtra(EfunFragmentActivity.EXTRA_TAG, tag));
    }

    /** The request code that EfunPlatform.onActivityResult hands back to efunInstagramResult. */
    public static final int INSTAGRAM_REQUEST_CODE = 3685;

    /**
     * Keeps the callback and sends the image at path to Instagram through the app's FileProvider.
     * A path that is no file, or a device without Instagram, reports the error at once.
     */
    public void efunInstagramShare(Activity activity, String path, EfunInstagramCallback callback) {
        EfunCallbackManager.getInstance().setInstagram(callback);
        Uri uri = null;
        if (path != null && new File(path).isFile()) {
            uri = EfunKRUITools.getContentUri(activity, path);
        }
        if (uri == null) {
            Log.e("efun", "instagram share: no image at " + path);
            efunInstagramResult(INSTAGRAM_REQUEST_CODE, Activity.RESULT_CANCELED);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage("com.instagram.android");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, INSTAGRAM_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("efun", "instagram share: Instagram is not installed");
            efunInstagramResult(INSTAGRAM_REQUEST_CODE, Activity.RESULT_CANCELED);
        }
    }

    /** Reports the share's result to the kept callback: RESULT_OK is a success, anything else an error. */
    public void efunInstagramResult(int requestCode, int resultCode) {
        EfunInstagramCallback callback = EfunCallbackManager.getInstance().getInstagram();
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("resultCode", resultCode);
        if (resultCode == Activity.RESULT_OK) {
            callback.efunShareSuccess(bundle);
        } else {
            callback.efunShareError(bundle);
        }
    }

    /** Sends message with its image and download link text through KakaoTalk, and logs the outcome. */
    public void efunKakaoShareWidthDownload(Context ctx, String message, String imageUrl, String downloadText) {
        KakaoLink.send(ctx, message, imageUrl, downloadText, new KakaoLink.Callback() {
            @Override
            public void onSuccess() {
                Log.i("efun", "kakao share sent");
            }

            @Override
            public void onFailure(String error) {
                Log.e("efun", "kakao share failed: " + error);
            }
        });
    }

    /**
     * Opens the bind-phone page of the game domain in the SDK's web screen, for the logged-in user
     * (none gives an empty userId) and the role.
     */
    public void efunStartBindPhoneNumberActivityWebView(String serverCode, String roleId) {
        LoginParameters user = EfunCallbackManager.getUser(context);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("gameCode", EfunResourceUtil.findStringByName(context, "efunGameCode"));
        params.put("language", EfunResourceUtil.findStringByName(context, "efunLanguage"));
        params.put("userId", user == null ? "" : "" + user.getUserId());
        params.put("serverCode", serverCode);
        params.put("roleId", roleId);
        Intent intent = new Intent(context, CocWebViewActivity.class);
        intent.putExtra("url", CocWebViewActivity.appendParams(
                EfunSwitchHelper.gameDomains(context)[0] + "bindPhone", params));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens url with params added to its query in the SDK's web screen, which hands its lifecycle
     * to callback and calls its finish() when it closes.
     */
    public void efunOpenUrl(Activity activity, String url, Map<String, String> params, boolean showTitle,
            UrlOpenType urlType, EfunActivityCallback callback) {
        EfunCallbackManager.getInstance().setCallback(EfunCallbackManager.ACTIVITY_CALLBACK, callback);
        Intent intent = new Intent(activity, CocWebViewActivity.class);
        intent.putExtra("url", CocWebViewActivity.appendParams(url, params));
        intent.putExtra(CocWebViewActivity.EXTRA_CALLBACK, callback != null);
        activity.startActivity(intent);
    }
}
