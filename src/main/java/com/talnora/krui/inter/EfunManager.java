package com.talnora.krui.inter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talnora.krui.callback.EfunActivityCallback;
import com.talnora.krui.callback.EfunInstagramCallback;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;

import java.util.Map;

/**
 * Entrance to the SDK's own screens: login, user centre, web pages and shares.
 * The screens are not in this build yet: each call is logged as not available and does nothing.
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

	public void efunBaseLogin(OnEfunLoginListener listener, boolean showView) {
		unavailable("login");
	}

	public void efunUserCenter(Activity activity, EfunLogoutListener listener, String roleId, String roleName,
			String serverCode, String vipLevel) {
		unavailable("user centre");
	}

	public void efunInstagramShare(Activity activity, String path, EfunInstagramCallback callback) {
		unavailable("instagram share");
	}

	public void efunInstagramResult(int requestCode, int resultCode) {
		unavailable("instagram result");
	}

	public void efunKakaoShareWidthDownload(Context ctx, String message, String imageUrl, String downloadText) {
		unavailable("kakao share");
	}

	public void efunStartBindPhoneNumberActivityWebView(String serverCode, String roleId) {
		unavailable("bind phone");
	}

	public void efunOpenUrl(Activity activity, String url, Map<String, String> params, boolean showTitle,
			UrlOpenType urlType, EfunActivityCallback callback) {
		unavailable("web page " + url);
	}

	private void unavailable(String what) {
		Log.w("efun", what + " is not available in this build (" + context + ")");
	}
}
