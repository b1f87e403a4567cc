/*
 * Account provider that drives the EfunPlatform SDK and reports results through the current
 * passport and its delegate. Login and the user center install static listeners whose callbacks
 * update the passport's login id and notify the delegate. others() reads FunctionName from a JSON
 * string and dispatches to ads, rating, cafe, notice, event, web activity and share calls. Share
 * results and web activity closing go to Unity through CallBackUnity or UnitySendMessage. The last
 * login's user id and the configured prefix are kept for later login results and for
 * WYDPurchase_KR.
 */
package com.privelix.passport.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.talnora.krappcomment.callback.OnAppCommentCallback;
import com.talnora.krui.callback.EfunActivityCallback;
import com.talnora.krui.callback.EfunInstagramCallback;
import com.talnora.krui.callback.EfunKrLoginListener;
import com.talnora.krui.callback.EfunUserCenterListener;
import com.talnora.krui.inter.EfunManager;
import com.talnora.os.entrance.EfunPlatform;
import com.talnora.os.listener.EfunCocShareListener;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.web.ads.inter.EfunAdsWeb;
import com.unity3d.player.UnityPlayer;
import com.privelix.passport.ASynPassport;
import com.privelix.passport.IWYDAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WYDAccount_KR extends IWYDAccount {

	/**
	 * Static so that DelegateKR.onResume and closeView can reach them; each is replaced on every
	 * GameLogin or UserCenter call and is never cleared.
	 */
	static EfunKrLoginListener loginListener = null;
	static EfunUserCenterListener userCenterListener = null;

	/**
	 * String form of the last successful login's user id; WYDPurchase_KR passes it to the payment
	 * call, so it is null until a login succeeds.
	 */
	static String mUserId;

	/**
	 * Taken from SDKOtherConfig in initSDK and echoed in the login result; it stays null if that
	 * parse never succeeded, and is "" if the Prefix key is absent.
	 */
	String Prefix;

	public WYDAccount_KR(Context context) {
		super(context);

	}

	@Override
	public void ValidationResultCallback(String strArg) {

	}

	@Override
	public void appUpdate(String strArg) {

	}

	@Override
	public void initSDK(String strArg) {

		EfunPlatform.getInstance().onCreate(ASynPassport.getMainActivity(),
				ASynPassport.getMainActivity().getIntent());

		try {
			JSONObject js = new JSONObject(strArg);
			// getJSONObject throws when SDKOtherConfig is missing, so the Prefix assignment is
			// skipped.
			JSONObject otherConfig = js.getJSONObject("SDKOtherConfig");
			Prefix = otherConfig.optString("Prefix", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean login(String strArg) {
		Log.i("wydefun", "login");
		// Always returns false at once; the outcome arrives later through the login listener.
		return GameLogin();
	}

	@Override
	public void enterPlatform(String strArg) {

		String roleID = "";

		try {
			JSONObject js = new JSONObject(strArg);
			// Bad JSON or a missing playerId opens the cafe page with an empty role id.
			roleID = js.optString("playerId", "");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		EfunPlatform.getInstance().efunCafeHome(
				ASynPassport.getMainActivity(), roleID);

	}

	@Override
	public void others(String strArg) {

		Log.i("wydefun", "others params=" + strArg);
		String FunctionName = "";
		try {
			JSONObject js = new JSONObject(strArg);
			// If strArg is not valid JSON, FunctionName stays "" and no branch below matches.
			FunctionName = js.optString("FunctionName", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (FunctionName.equals("BeforeLoginAD")) {
			EfunPlatform.getInstance().efunAdsSystem(
					ASynPassport.getMainActivity(), new EfunAdsWeb.CloseCallBack() {
						@Override
						public void webViewClosed() {
						}
					});
		} else if (FunctionName.equals("AfterLoginAD")) {
			EfunPlatform.getInstance().efunAdsWall(
					ASynPassport.getMainActivity(), new EfunAdsWeb.CloseCallBack() {
						@Override
						public void webViewClosed() {
							Log.i("wydefun", "webViewClosed");
						}
					});
		} else if (FunctionName.equals("StarComment")) {
			EfunPlatform.getInstance().efunGradeWindow(
					ASynPassport.getMainActivity(), new OnAppCommentCallback() {
						private static final long serialVersionUID = 1L;

						@Override
						public void onClose(boolean isSuccess) {
							Log.i("wydefun", "StarComment is  close");
						}
					});
		} else if (FunctionName.equals("CafeHome")) {

			String roleID = "";
			Log.i("wydefun", "CafeHome");
			try {
				JSONObject js = new JSONObject(strArg);
				roleID = js.optString("playerId", "");

			} catch (JSONException e) {

				e.printStackTrace();
			}
			EfunPlatform.getInstance().efunCafeHome(
					ASynPassport.getMainActivity(), roleID);

		} else if (FunctionName.equals("UserCenter")) {
			UserCenter(strArg);
		} else if (FunctionName.equals("CustomerService")) {
			CustomerService(strArg);
		} else if (FunctionName.equals("Notice"))

		{
			try {
				JSONObject js = new JSONObject(strArg);
				String isOpen = js.optString("isOpen", "");
				// Only the exact string "True" opens the notice; any other value, including "true"
				// or a missing key, closes it.
				if (isOpen.equals("True")) {
					EfunPlatform.getInstance().efunOpenNotice(
							ASynPassport.getMainActivity(), true);
				} else {
					EfunPlatform.getInstance().efunCloseNotice(
							ASynPassport.getMainActivity(), true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (FunctionName.equals("EfunEvent")) {
			EfunKrEvent(strArg);
		} else if (FunctionName.equals("EfunWebActivity")) {
			try {
				// Keys are renamed for the SDK: for {"Url":"u","roleID":"7"} the map holds
				// channel=android and roleId=7, with serverCode, serverName and roleName set to
				// "". Any exception in this branch is swallowed, so nothing opens and nothing is
				// reported.
				JSONObject js = new JSONObject(strArg);
				String Url = js.optString("Url", "");
				String roleId = js.optString("roleID", "");
				String roleName = js.optString("roleName", "");
				String serverCode = js.optString("serverCode", "");
				String serverName = js.optString("serverName", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("channel", "android");
				map.put("serverCode", serverCode);
				map.put("serverName", serverName);
				map.put("roleId", roleId);
				map.put("roleName", roleName);
				EfunPlatform.getInstance().efunActivies(
						ASynPassport.getMainActivity(),
						Url,
						map,
						EfunManager.UrlOpenType.URL_SDK_VIEW,
						new EfunActivityCallback() {

							@Override
							public void onStop() {

							}

							@Override
							public void onStart() {

							}

							@Override
							public void onResume() {

							}

							@Override
							public void onPause() {

							}

							@Override
							public void onNewIntent(Intent intent) {

							}

							@Override
							public void onDestory() {

							}

							@Override
							public void onCreate(Bundle savedInstanceState) {

							}

							@Override
							public void onActivityResult(int requestCode, int resultCode,
									Intent data) {

							}

							@Override
							public void finish() {
								// The only callback that reports anything, sending
								// EfunActivityClose to the same Unity target that CallBackUnity
								// uses.
								UnityPlayer.UnitySendMessage("SDKCallBackObj",
										"SDKCommonCallback", "EfunActivityClose");
							}
						});
			} catch (Exception e) {
			}

		} else if (FunctionName.equals("EfunShare")) {
			try {
				JSONObject js = new JSONObject(strArg);
				// The shareCaption value is passed on as the picture path for both share methods;
				// share types other than these two do nothing.
				String shareType = js.optString("ShareType");
				String shareCaption = js.optString("shareCaption", "");
				Log.i("efun piture", shareCaption);
				Log.i("efun piture", shareType);
				if (shareType.equals("EFUN_SHARE_FACEBOOK")) {
					Log.i("wydefun EFUN_SHARE_FACEBOOK", "is go on");
					FbShare(shareCaption);
				} else if (shareType.equals("EFUN_SHARE_INSTAGRAM")) {
					Log.i("wydefun EFUN_SHARE_INSTAGRAM", "is go on");
					InstagramShare(shareCaption);
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	private boolean GameLogin() {
		loginListener = new EfunKrLoginListener() {
			@Override
			public void onFinishLoginProcess(LoginParameters loginParameters) {
				Log.i("wydefun",
						"onFinishLoginProcess " + loginParameters.getCode());
				// Only codes 1000 and 1006 take the success path; 1101 and every other code end
				// without any callback.
				if ("1000".equals(loginParameters.getCode())
						|| "1006".equals(loginParameters.getCode())) {

					// With Prefix "kr", the payload carries the user id under uid, "kr" under
					// prefix and "success" under return; mUserId and the passport's UID both take
					// the id's string form, so isLogon() is true before onLoginSuccess runs.
					JSONObject jsonReturn = new JSONObject();

					try {
						mUserId = loginParameters.getUserId() + "";

						jsonReturn.put("uid", loginParameters.getUserId());
						jsonReturn.put("prefix", Prefix);
						jsonReturn.put("return", IWYDAccount.LOGIN_SUCCESS);
					} catch (JSONException e) {
						// A JSON failure here is rethrown unchecked instead of being reported as a
						// failed login.
						throw new RuntimeException(e);
					}

					ASynPassport.getCurrentPasspor().setLoginUin(
							loginParameters.getUserId().toString());

					ASynPassport
							.getCurrentPasspor()
							.getDelegate()
							.onLoginSuccess(
									jsonReturn.toString());

				} else if ("1101".equals(loginParameters.getCode())) {

				}
			}
		};

		EfunPlatform.getInstance().efunLogin(
				ASynPassport.getMainActivity(), loginListener);
		return false;

	}

	@Override
	public boolean logout(String params) {
		// Only adds logging; the base implementation returns false.
		Log.i("wydefun", "logout " + params);
		return super.logout(params);
	}

	public void UserCenter(String strArg) {
		Log.i("wydefun", "UserCenter  is run " + strArg);

		String roleID = "";
		String roleName = "";
		String serverCode = "";
		String vipLevel = "";
		try {
			JSONObject js = new JSONObject(strArg);
			roleID = js.optString("roleID", "");
			roleName = js.optString("roleName", "");
			serverCode = js.optString("serverCode", "");
			vipLevel = js.optString("vipLevel", "");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		Log.i("wydefun", "UserCenter  json is ok ");

		userCenterListener = new EfunUserCenterListener() {
			@Override
			public void afterLogout() {
				// On logout from the user center, setLoginUin("") clears UID and isLogon before
				// the delegate receives {"result":"account logout","return":"success"}.
				Log.i("wydefun", "UserCenter  afterLogout");

				JSONObject jsonReturn = new JSONObject();
				try {
					jsonReturn.put("result", "account logout");
					jsonReturn.put("return", IWYDAccount.LOGIN_SUCCESS);
					ASynPassport.getCurrentPasspor().setLoginUin("");
					ASynPassport
							.getCurrentPasspor()
							.getDelegate()
							.onLogoutSuccess(
									jsonReturn.toString());

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		};

		// Missing keys or bad JSON go to the SDK as empty strings; the call runs either way, as in
		// CustomerService and EfunKrEvent.
		EfunPlatform.getInstance().efunUserCenter(
				ASynPassport.getMainActivity(), userCenterListener, roleID,
				roleName, serverCode, vipLevel);
		Log.i("wydefun", "UserCenter  is over ");

	}

	public void CustomerService(String strArg) {

		Log.i("wydefun", "CustomerService  is goon");
		String roleID = "";
		String roleName = "";
		String serverCode = "";
		String vipLevel = "";

		try {
			JSONObject js = new JSONObject(strArg);
			roleID = js.optString("roleID", "");
			roleName = js.optString("roleName", "");
			serverCode = js.optString("serverCode", "");
			vipLevel = js.optString("vipLevel", "");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		EfunPlatform.getInstance().efunService(
				ASynPassport.getMainActivity(), roleID, roleName,
				serverCode, vipLevel);
		Log.i("wydefun", "CustomerService  is over");
	}

	public void EfunKrEvent(String strArg) {
		Log.i("wydefun", "EfunKrEvent  is goon");

		String eventName = "";
		String playerLevel = "";

		try {
			JSONObject js = new JSONObject(strArg);
			eventName = js.optString("eventName", "");
			playerLevel = js.optString("playerLevel", "");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The SDK call takes playerLevel before eventName, the reverse of the order in which they
		// are parsed.
		EfunPlatform.getInstance().efunAdsOfEvent(
				ASynPassport.getMainActivity(), playerLevel, eventName);

		Log.i("wydefun", eventName + "   " + playerLevel);
		Log.i("wydefun", "EfunKrEvent  is over");
	}

	public static void closeView() {

		Log.i("wydefun", "WYDAccount_KR.closeView;");

		// Closes whichever SDK views have a listener; neither listener is reset afterwards.
		if (null != loginListener) {
			Log.i("wydefun", "WYDAccount_KR.loginListener.closeSdkView();");
			loginListener.closeSdkView();
		}
		if (null != userCenterListener) {
			Log.i("wydefun", "WYDAccount_KR.userCenterListener.closeSdkView();");
			userCenterListener.closeSdkView();
		}
	}

	/**
	 * picturePath is a file path decoded into a Bitmap. Unity receives "true" whatever isSuccess is.
	 */
	public void FbShare(String picturePath) {
		Log.i("wydefun  FbShare", picturePath);
		Log.i("wydefun", "FbShare");
		EfunCocShareListener mEfunCocShareListener = new EfunCocShareListener() {
			@Override
			public void onResult(boolean isSuccess) {
				CallBackUnity("true");
				Log.i("wydefun", "fbshare back");
			}
		};

		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
		EfunPlatform.getInstance().efunFbShare(
				ASynPassport.getMainActivity(), bitmap, null,
				mEfunCocShareListener);
	}

	public void InstagramShare(String picturePath) {
		Log.i("wydefun  InstagramShare", picturePath);
		Log.i("wydefun", "InstagramShare");

		EfunInstagramCallback mEfunInstagramCallback = new EfunInstagramCallback() {

			@Override
			public void efunShareError(Bundle bundle) {
				// Unlike FbShare, this path tells Unity "false" on error and "true" on success.
				CallBackUnity("false");
				Log.i("efun share", "efunShareError");

			}

			@Override
			public void efunShareSuccess(Bundle bundle) {
				CallBackUnity("true");
				Log.i("efun share", "efunShareSuccess");
			}

		};
		Log.i("wydefun", "InstagramShare");

		EfunPlatform.getInstance().efunInstagramShare(
				ASynPassport.getMainActivity(), picturePath,mEfunInstagramCallback);
	}

	public void CallBackUnity(String strArg) {

		Log.i("this functiion to unity", "callback");
		// Calls SDKCommonCallback on Unity's SDKCallBackObj object with strArg as its single
		// string argument.
		UnityPlayer.UnitySendMessage("SDKCallBackObj", "SDKCommonCallback",
				strArg);
		Log.i("efun callback", "to  unity");
	}

}
