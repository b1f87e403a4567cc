/*
 * Serves as one entry point that a game calls for login, the user centre, ad and tracking SDKs,
 * Google billing, push topics, social sharing, web pages and the cafe. Most public methods pass
 * their arguments straight on to EfunManager or to a helper util, and gate each third-party SDK on
 * that util's allowOpen check. The host activity should forward its lifecycle calls into onCreate,
 * onResume, onNewIntent, onPause, onActivityResult and onDestroy. The one piece of state kept
 * across calls is the Facebook proxy: efunFbShare creates it, and onActivityResult and onDestroy
 * forward to it once it exists.
 */
package com.talnora.os.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.talnora.ads.call.EfunAdsPlatform;
import com.talnora.core.db.EfunDatabase;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunReportListener;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.google.EfunGoogleProxy;
import com.talnora.googlepay.bean.EfunBaseWalletBean;
import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.googlepay.callback.EfunWalletListener;
import com.talnora.googlepay.callback.EfunWalletService;
import com.talnora.invite.entry.EfunFaceBookInviteEntry;
import com.talnora.krappcomment.callback.OnAppCommentCallback;
import com.talnora.krui.Fragment.login.base.CocWebViewActivity;
import com.talnora.krui.callback.EfunActivityCallback;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.callback.EfunInstagramCallback;
import com.talnora.krui.db.DBLocalBean;
import com.talnora.krui.db.DbLocalManager;
import com.talnora.krui.inter.EfunManager;
import com.talnora.os.ads.AdsAFUtil;
import com.talnora.os.ads.AdsEfunUtil;
import com.talnora.os.ads.AdsFBUtil;
import com.talnora.os.ads.AdsGradeUtil;
import com.talnora.os.ads.AdsIgawUtil;
import com.talnora.os.ads.AdsTNKUtil;
import com.talnora.os.google.BillingActivity;
import com.talnora.os.listener.EfunCocShareListener;
import com.talnora.permission.popup.PermissionDialog;
import com.talnora.permission.popup.callback.EfunPermissionPopupCallback;
import com.talnora.permission.popup.view.PermissionPopupView;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.bean.SwitchKRplatformBean;
import com.talnora.platform.login.comm.bean.SwitchParameters;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.platform.login.comm.callback.OnEfunSwitchCallBack;
import com.talnora.platform.login.comm.utils.EfunSwitchHelper;
import com.talnora.web.ads.EfunAdsWallEntrance;
import com.talnora.web.ads.bean.EfunAdsWallConfigEntity;
import com.talnora.web.ads.inter.EfunAdsWeb;
import com.facebook.efun.EfunFacebookProxy;
import com.naver.glink.android.sdk.Glink;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Holds no configuration of its own; every SDK call reads its settings from the resources or
 * databases of the modules it calls.
 */
public class EfunPlatform {
	
	private EfunPlatform(){
	}
	
	/**
	 * Created on the first getInstance call and kept for the life of the process, so the Facebook
	 * proxy field below is shared by every caller.
	 */
	private static EfunPlatform instance = null;

	/**
	 * Lazily builds the instance on first use; every later call returns the same object.
	 */
	public static EfunPlatform getInstance(){
		if(instance != null){
			return instance;
		}else{
			instance = new EfunPlatform();
			return instance;
		}
	}
	
	/**
	 * Evaluates to "EfunPlatform" and serves as the log tag of the Facebook share messages.
	 */
	private static final String tag = EfunPlatform.class.getSimpleName();
	
	/**
	 * 游戏登录，并打印签名的hashkey
	 * @param  ctx
	 * @param  OnEfunLoginListener.class
	 * @return void
	 */
	public void efunLogin(Activity ctx, OnEfunLoginListener onEfunLoginListener){
		// The login flow is started first, so a failure in the signature lookup below cannot stop
		// it.
		EfunManager.init(ctx).efunBaseLogin(onEfunLoginListener, true);
		try {
			// Logs one Base64 SHA digest per signing certificate of the running package, for
			// setting up a Facebook key hash; the result is only logged and never returned.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				// A fresh digest per signature keeps each logged hash independent of the ones
				// before it.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("efunLog", "hashkey=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}
	
	/**
	 * 用户中心
	 * @param  activity
	 * @param  EfunLogoutListener.class
	 * @return void
	 */
	public void efunUserCenter(Activity ctx, EfunLogoutListener impl, String roleId,String roleName,String serverCode,String vipLevel){
		// Every argument is handed on unchanged; this class adds nothing to the user centre call.
		EfunManager.init(ctx).efunUserCenter(ctx,impl,roleId,roleName,serverCode,vipLevel);
	}
	
	/**
	 * 整合广告2.0和3.0
	 */
	private void efunAds(final Activity act){
		//广告3.0 灌protocol
		EfunAdsPlatform.initEfunAdsS2S(act);
		//广告2.0
		//清除				
		EfunSwitchHelper.cleanUnifySwitch(act);
		//重新请求新数据
		String gameCode = EfunResourceUtil.findStringByName(act, "efunGameCode");
		// Both URLs come from string resources, so each game's build decides where the dynamic
		// domains are fetched from.
		String preurl = EfunResourceUtil.findStringByName(act, "efunDynamicPreUrl");
		String spaurl = EfunResourceUtil.findStringByName(act, "efunDynamicSpaUrl");
		// Runs after the unify switch cache has been cleared, so the switches are fetched again
		// against the fresh domains; the callback only logs, and no failure path is handled here.
		EfunDynamicUrl.initDynamicUrl(act, gameCode, preurl, spaurl, new EfunCommandCallBack() {			
			@Override
			public void cmdCallBack(EfunCommand command) {
				Log.i("efun", "从cdn获取动态域名成功");
			}
		});	
	}
	
	/**
	 * 谷歌权限
	 * @param  activity
	 * @param  EfunPermissionPopupCallback.class
	 * @return void
	 */
	public void efunPermissionDialog(Activity activity, EfunPermissionPopupCallback callback) {
		// The dialog's confirm button is always placed in the centre.
		PermissionDialog.popupPermissionDialog(activity, PermissionPopupView.ConfirmPosition.CENTER,callback);
	}
	
	/**
	 * 事务墙
	 * @param  act
	 * @param  CloseCallBack.class
	 * @return void
	 */
	public void efunAdsSystem(Activity act, EfunAdsWeb.CloseCallBack closeCallBack){
		// Shares efunOpenAdsWall with efunAdsWall and differs only in the system-notice flag.
		efunOpenAdsWall(act, closeCallBack, true);		
	}
	
	/**
	 * 广告墙
	 * @param  act
	 * @param  CloseCallBack.class
	 * @return void
	 */
	public void efunAdsWall(Activity act, EfunAdsWeb.CloseCallBack closeCallBack){
		efunOpenAdsWall(act, closeCallBack, false);		
	}
	
	/**
	 * TNK广告墙
	 */
	public void efunTNKWall(final Activity act, EfunAdsWeb.CloseCallBack closeCallBack, 
			String title, String serverCode, String roleId){
		// A new util is made on each call, so it holds no state between walls.
		new AdsTNKUtil().efunTNKAdsWall(act, closeCallBack, title, serverCode, roleId);
	}
	
	/**
	 * 评分窗口
	 * @param  activity
	 * @param  OnAppCommentCallback.class
	 * @return void
	 */
	public void efunGradeWindow(Activity activity, OnAppCommentCallback appCommentCallback){
		AdsGradeUtil grade = new AdsGradeUtil();
		// The rating window opens only when the grade SDK is enabled for this app; otherwise the
		// callback is never called.
		if(grade.allowOpen(activity)){
			grade.efunOpenGrade(activity, appCommentCallback);
		}
	}
	
	/**
	 * 打开广告墙
	 * @param  act
	 * @param  CloseCallBack.class
	 * @param  isSystem
	 * @return void
	 */
	private void efunOpenAdsWall(Activity act, final EfunAdsWeb.CloseCallBack closeCallBack, boolean isSystem){
		// Builds the wall configuration; the two wall types differ only in the back button, the
		// daily hint and the close button height.
		EfunAdsWallConfigEntity entity = new EfunAdsWallConfigEntity();		
		if(isSystem){
			entity.setAdsWallType(EfunAdsWallEntrance.AdsWallType.SYSTEM_NOTICE);
			// A system notice shows a back button and no "don't show today" hint, so it cannot be
			// hidden for the day.
			entity.setShowBackBtn(true);
			entity.setShowDailyHint(false);
		}else{
			entity.setAdsWallType(EfunAdsWallEntrance.AdsWallType.ADVERTISE_WALL);
			entity.setShowBackBtn(false);
			entity.setShowDailyHint(true);
			// Only the ad wall sets a close button height, as a fraction of the view: 0.0706 is
			// about 7 percent.
			entity.setCloseButtonHeightPercentage(0.0706f);
		}
		entity.setScreenOn(true);
		entity.setShowCloseBtn(true);
		entity.setUnauthorize(false);
		// Hint height 0.08 is 8 percent; it matters only for the ad wall, where the hint is shown.
		entity.setDailyHintHeightPercentage(0.08f);
		entity.setDailyHintText("오늘은 그만보기");
		// Alpha 192 of 255 gives black at about 75 percent opacity behind the hint text.
		entity.setDailyHintBackgroundColor(Color.argb(192, 0, 0, 0));
		EfunAdsWallEntrance.efunOpenAdsWall(act, entity, closeCallBack);
	}
	
	/**************************************************************************************************************************/
	/****************************************************SDK初始化及监听的调用**************************************************/
	/**************************************************************************************************************************/
	
	/**
	 * sdk初始化
	 * reffer跟oncreate事件都需要调用
	 * @param  Activity
	 * @param  Intent
	 * @return void
	 */
	public void onCreate(Activity context, Intent intent){
		//2.0
		efunAds(context);
		//AF
		AdsAFUtil af = new AdsAFUtil();
		// Each tracker is built anew and started only if allowOpen passes, so a disabled SDK is
		// never initialised; the order is ads, AF, FB, grade, Igaw, then push.
		if(af.allowOpen(context)){
			af.efunInit(context);
		}
		//FB
		AdsFBUtil fb = new AdsFBUtil();
		if(fb.allowOpen(context)){
			fb.efunInit(context);
		}
		//Grade
		AdsGradeUtil grade = new AdsGradeUtil();
		if(grade.allowOpen(context)){
			grade.efunInit(context);
		}
		//Igaw
		AdsIgawUtil igaw = new AdsIgawUtil();
		if(igaw.allowOpen(context)){
			// registerReferrer receives only the activity, so the passed intent is installed as the
			// activity's intent first. onNewIntent does the same.
			context.setIntent(intent);
			// Passes the referrer from the intent that was just installed on the activity.
			igaw.registerReferrer(context);
		}
		//推送的初始化
		efunInitNotice(context);
	}

	/**
	 * Null until the first efunFbShare call; onActivityResult and onDestroy skip it while it is
	 * null.
	 */
	private EfunFacebookProxy efunFacebookProxy;

	/**
	 * igaw在resume事件需要调用
	 */
	public void onResume(Activity context){		
		//igaw
		AdsIgawUtil igaw = new AdsIgawUtil();
		// Only Igaw needs the resume hook; other SDKs are not told here.
		if(igaw.allowOpen(context)){
			igaw.onResume(context);
		}
	}

	/**
	 * igaw在newIntent事件需要调用
	 */
	public void onNewIntent(Activity context, Intent intent){
		//Igaw
		AdsIgawUtil igaw = new AdsIgawUtil();
		// Repeats the referrer step of onCreate so a relaunch that delivers a new intent still
		// reports its referrer.
		if(igaw.allowOpen(context)){
			context.setIntent(intent);
			igaw.registerReferrer(context);
		}
	}
	
	/**
	 * paused事件需要调用
	 */
	public void onPause(Activity context){		
		//igaw
		AdsIgawUtil igaw = new AdsIgawUtil();
		// Pairs with onResume so Igaw sees both ends of each foreground session.
		if(igaw.allowOpen(context)){
			igaw.onPause(context);
		}
	}
	
	/**
	 * ondestroy事件需要調用
	 */
	public void onDestroy(Activity context){
		// Only the Facebook proxy is released; if no share ever ran there is nothing to destroy.
		if(efunFacebookProxy != null){
			efunFacebookProxy.onDestroy(context);
		}
	}
	
	/**
	 * activity结果回调
	 * @param  Activity
	 * @param  requestCode
	 * @param  resultCode
	 * @param  Intent
	 * @return void
	 */
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data){
		// The Instagram request code (3685) is routed only to EfunManager's Instagram result handler; every other
		// code goes to the Facebook proxy, and is dropped when no share has created that proxy
		// yet.
		if(requestCode == EfunManager.INSTAGRAM_REQUEST_CODE){
			// Only the result code is forwarded; the returned intent is not needed for the
			// Instagram result.
			EfunManager.init(context).efunInstagramResult(requestCode, resultCode);
		}else{
			if(efunFacebookProxy != null){
				efunFacebookProxy.onActivityResult(context, requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * instagram的分享
	 * @param  activity
	 * @param  fileUri
	 * @param  EfunInstagramCallback.class
	 * @return void
	 */
	public void efunInstagramShare(Activity activity, String fileUri, EfunInstagramCallback callback){
		// The file URI is passed on as given; this class does not check it.
		EfunManager.init(activity).efunInstagramShare(activity, fileUri, callback);
	}
	
	/**************************************************************************************************************************/
	/**************************************************AF/EFUN事件打点的调用*****************************************************/
	/**************************************************************************************************************************/
	
	/**
	 * 事件統計 AF/EFUN/FB
	 * @param  Activity
	 * @param  level
	 * @param  event
	 * @return void
	 */
	public void efunAdsOfEvent(Activity context, String level, String event){
		// Stays null when no user is logged in or the lookup throws, and then only the Efun
		// tracker receives a null user id.
		String userId = null;
		try {
			LoginParameters user = EfunCallbackManager.getUser(context);
			if(user != null){
				// The id is turned into a string, so for example a user id 123 becomes "123".
				userId = "" + user.getUserId();
			}			
		} catch (Exception e) {
		}
		//AF
		AdsAFUtil af = new AdsAFUtil();
		if(af.allowOpen(context)){
			// AF and FB receive only the event name; the level and user id go to the Efun tracker
			// alone.
			af.efunEventBase(context, event);			
		}
		//EFUN
		AdsEfunUtil ef = new AdsEfunUtil();
		if(ef.allowOpen(context)){
			ef.efunEventBase(context, userId, level, event);
		}
		//FB
		AdsFBUtil fb = new AdsFBUtil();
		if(fb.allowOpen(context)){
			fb.efunEventBase(context, event);
		}
	}
	
	/**
	 * Reports a finished purchase to FB and then AF, each only when enabled; money is the price
	 * already parsed to a double.
	 */
	private void efunAdsPurchaseOfEvent(Activity activity, String productId, double money){
		//FB
		AdsFBUtil fb = new AdsFBUtil();
		if(fb.allowOpen(activity)){
			fb.efunEventPurchase(activity, money, productId);
		}
		//AF
		AdsAFUtil af = new AdsAFUtil();
		if(af.allowOpen(activity)){
			af.efunEventPurchase(activity, money, productId);
		}
		
	}
	
	
	
	/**************************************************************************************************************************/
	/***************************************************google play进行的调用****************************************************/
	/**************************************************************************************************************************/
	
	/**
	 * google支付
	 * @return void
	 */
	public void efunGooglePay(final Activity ctx, String userId, String creditId,
			String serverCode, final String efunLevel, String efunRole,
			String remark, String roleId, String serverName, String skuPayId, 
			final EfunReportListener listener){
		
		// The listeners of an earlier purchase go first, so that each result reaches only the
		// listeners of the purchase that asked for it.
		EfunWalletService.getInstance().clearWalletListeners();
		//广告 灌单
		EfunWalletService.getInstance().addWalletListeners(new EfunWalletListener() {
			
			// Tracks revenue only for a successful purchase whose bean is an EfunWalletBean and
			// while a user is logged in.
			@Override
			public void efunWallet(EfunBaseWalletBean bean) {
				if(bean.isPurchaseSuccess()){
					if(bean instanceof EfunWalletBean){
						 LoginParameters parameter = EfunCallbackManager.getUser(ctx);
						 String userId = "";
						 if(parameter != null){
							 // Concatenation turns the id into text; with no user the string stays
							 // empty and no purchase event is sent.
							 userId += parameter.getUserId();
						 }
						 if(userId != null && !"".equals(userId)){
							 EfunWalletBean walletBean = (EfunWalletBean) bean;
							 String skuID = walletBean.getSkuId();
							 try {
								 // A price that is not a number, for example "abc", throws here
								 // and is only printed, so the purchase is not reported but the
								 // payment flow carries on.
								 double doublePayment = Double.parseDouble(walletBean.getSkuPrice());								 
								 efunAdsPurchaseOfEvent(ctx, skuID, doublePayment);								 
							} catch (Exception e) {
								e.printStackTrace();
							}catch (Error e) {
								e.printStackTrace();
							}
						}
					 }						
				}
			}
		});	
		
		//接单
		EfunWalletService.getInstance().addWalletListeners(new EfunWalletListener() {
			
			// Reports the outcome back to the game: the Efun order id and store order id on
			// success, efunError on failure.
			@Override
			public void efunWallet(EfunBaseWalletBean bean) {
				if(bean.isPurchaseSuccess()){
					// Only the two order ids are filled; the other six values are always null from
					// this method.
					listener.efunWallet(bean.getEfunOrderId(), bean.getOrderId(), null, null, null, null, null, null);
				}else{
					listener.efunError();
				}
			}
		});
		// Both listeners are registered before the billing screen starts, so they are in place
		// when it reports a result.
		Intent intent = new Intent(ctx,BillingActivity.class);
		// SINGLE_TOP reuses a billing activity already on top of the task instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();
		b.putString("userId", userId);
		b.putString("creditId", creditId);
		b.putString("serverCode", serverCode);
		b.putString("remark", remark);
		b.putString("roleId", roleId);
		b.putString("level", efunLevel);
		b.putString("skuPayId",skuPayId);
		// The store is fixed to Google; this method cannot start any other store.
		b.putString("paystore", "google");
		intent.putExtras(b);
		ctx.startActivity(intent);
	}
	
	
	/**************************************************************************************************************************/
	/****************************************************推送消息中心的调用*****************************************************/
	/**************************************************************************************************************************/
	
	/**
	 * 开启推送
	 * @param  context
	 * @param  showToast
	 * @return void 
	 */
	public void efunOpenNotice(Context context, boolean showToast) {
		// Any failure is logged and swallowed, so a push error never reaches the game and no toast
		// is shown.
		try {
			// 注册消息接收
			EfunGoogleProxy.EfunFcmHelper.subscribeToTopic(context);
			
			if(showToast){
				// The toast is optional so efunInitNotice can subscribe silently at start-up.
				efunShowToast(context, "광고성 push  수신에 동의 하였습니다.");
			}
		} catch (Exception e) {
			Log.e("efun", "Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭推送
	 * @param  context
	 * @param  showToast
	 * @return void
	 */
	public void efunCloseNotice(Context context, boolean showToast){
		// Mirrors efunOpenNotice: unsubscribes from the topic and optionally confirms with a
		// toast.
		try {
			//取消注册消息接收
			EfunGoogleProxy.EfunFcmHelper.unsubscribeToTopic(context);
			if(showToast){
				efunShowToast(context, "광고성 push 수신을 거부하였습니다.");
			}
		} catch (Exception e) {
			Log.e("efun", "Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 未设置过订阅状态时默认开启推送
	 */
	private void efunInitNotice(Context context){
		try {
			// Reads the stored status; only a status of 0 leads to subscribing, so a choice the
			// user already made is not overwritten.
			int state = EfunGoogleProxy.EfunFcmHelper.getSubscribeStatus(context, null);
			if(state == 0){
				efunOpenNotice(context, false);
			}
		} catch (Exception e) {
			Log.e("efun", "Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示带当前时间的提示
	 */
	private void efunShowToast(Context context, String value){
		// Formats the current time as day/month/year with a 24-hour clock, shown on a second line
		// under the message.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		
		// Sets the PROXY_READ flag in Efun.db each time a toast is shown, before the toast
		// appears.
		EfunDatabase.saveSimpleInfo(context, "Efun.db", "PROXY_READ", true);
		Toast toast = Toast.makeText(context, value + "\n" + time, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);//改变显示位置
		// Repeats the short duration already given to makeText, so the toast length stays short.
		toast.setDuration(Toast.LENGTH_SHORT);//改变显示时间
		toast.show();
	}	
	
	/**
	 * 用来判断推送是否开启
	 * @param  context
	 * @return boolean 	true:开启  false:关闭
	 */ 
	public boolean efunNoticeIsOpen(Context context){
		// Starts false so a failed status lookup reports push as closed.
		boolean result = false;

		try {
			int state = EfunGoogleProxy.EfunFcmHelper.getSubscribeStatus(context, null);
			// Only a status of exactly 1 counts as open; every other value reads as closed.
			result = state == 1;
		} catch (Exception e) {
			Log.e("efun", "Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**************************************************************************************************************************/
	/****************************************************社交功能模块的调用*****************************************************/
	/**************************************************************************************************************************/	
	
	/**
	 * facebook邀请
	 * @param  Context
	 * @param  userId
	 * @param  roleId
	 * @param  roleName
	 * @param  serverCode
	 * @return void
	 */
	public void efunFbInvite(Context context, String userId, String roleId, String roleName, String serverCode){
		// The locale is fixed to Korean, and the last argument is a fixed string passed as is.
		EfunFaceBookInviteEntry.startFbInvite(context, userId, "ko_KR", roleId, roleName, serverCode, "efun022");
	}
	
	/**
	 * facebook的分享
	 * @param  context
	 * @param  bitmap
	 * @param  shareUrl
	 * @param  listener
	 * @return void
	 */
	public void efunFbShare(Context context, Bitmap bitmap, String shareUrl, final EfunCocShareListener listener){
		// The proxy is made once and reused, so onActivityResult can route the share result to the
		// same object.
		if(efunFacebookProxy == null){
			efunFacebookProxy  = new EfunFacebookProxy(context);
		}
		// A non-null bitmap shares that image as a photo; otherwise a link share of shareUrl is
		// made.
		if(bitmap != null){
			EfunLogUtil.logI(tag, "facebook截图分享");
			//截屏分享
			efunFacebookProxy.shareLocalPhoto((Activity)context, 
					new EfunFacebookProxy.EfunFbShareCallBack() {				
						@Override
						public void onCancel() {
							EfunLogUtil.logI(tag, "facebook截图分享取消了");
							// Cancel and error both report false, and only success reports true; a
							// null listener just skips the report.
							if(listener != null){
								listener.onResult(false);
							}
						}
						@Override
						public void onError(String error) {
							EfunLogUtil.logE(tag, "facebook截图分享错误 -- > " + error);
							if(listener != null){
								listener.onResult(false);
							}
						}
						@Override
						public void onSuccess() {
							EfunLogUtil.logI(tag, "facebook截图分享成功了");
							if(listener != null){
								listener.onResult(true);
							}
						}
					}, 
				bitmap);
		}else{
			EfunLogUtil.logI(tag, "facebook一般分享");
			//一般分享
			efunFacebookProxy.fbShare((Activity)context, 
					new EfunFacebookProxy.EfunFbShareCallBack() {				
						@Override
						public void onSuccess() {
							EfunLogUtil.logI(tag, "facebook一般分享成功了");
							if(listener != null){
								listener.onResult(true);
							}
						}						
						@Override
						public void onError(String error) {
							EfunLogUtil.logE(tag, "facebook一般分享错误 -- > " + error);
							if(listener != null){
								listener.onResult(false);
							}
						}						
						@Override
						public void onCancel() {
							EfunLogUtil.logI(tag, "facebook一般分享取消了");
							if(listener != null){
								listener.onResult(false);
							}
						}
					}, 
				"", 
				"", 
				shareUrl, 
				"");
		}
		
	}
	
	/**
	 * kaka's share
	 * @param  ctx
	 * @param  imageURL
	 * @param  message
	 * @param  downloadText
	 * @return void
	 */
	public void efunKakaoShare(Context ctx, String imageURL, String message, String downloadText){
		// Message is passed before the image URL, the reverse of this method's own parameter
		// order.
		EfunManager.init(ctx).efunKakaoShareWidthDownload(ctx, message, imageURL, downloadText);
	}
	
	/**************************************************************************************************************************/
	/****************************************************打开网页界面的调用*****************************************************/
	/**************************************************************************************************************************/
	
	/**
	 * 绑定手机
	 * @param  ctx
	 * @param  serverCode
	 * @param  roleId
	 * @return void
	 */
	public void efunBindPhone(Context ctx, String serverCode, String roleId){
		// Only serverCode and roleId are passed on; the context is used just to get the manager.
		EfunManager.init(ctx).efunStartBindPhoneNumberActivityWebView(serverCode,roleId);
	}
	
	public void efunService(final Activity context, final String roleId, final String roleName,final String serverCode,final String vipLevel){
		// Logs the main and current loopers so the thread this was called on can be checked.
		Log.i("efun", "独立客服接口:"+Looper.getMainLooper()+"   "+Looper.myLooper());
		// Asks for three switch types at once, but only the service switch is used below; when it
		// is missing nothing opens.
		EfunSwitchHelper.switchInitByTypeNames(context, "service,cafe,social", new OnEfunSwitchCallBack() {
			
			@Override
			public void switchCallBack(SwitchParameters switchParameters) {
				//独立客服接口
				SwitchKRplatformBean serviceBean = switchParameters.getSwitchServiceBean();
				if(serviceBean!=null){
					Log.i("efun","service [ url:"+serviceBean.getUrl()+
							"  code:"+serviceBean.getCode()+
							"  artificial:"+serviceBean.getArtificial()+
							"  audited:"+serviceBean.getAudited()+
							"  rawdata"+serviceBean.getRawdata()+
							"]");
				
				
					  String serviceUrl = serviceBean.getUrl();
					  serviceBean.getCode();
					  // Boolean.valueOf yields true only for "true" in any case; null or any other
					  // text gives false.
					  boolean audited_service = Boolean.valueOf(serviceBean.getAudited());
					  Intent intent = new Intent(context,CocWebViewActivity.class);
					  	
					  Bundle bundle = new Bundle();
					  // Game code and language come from resources, while the role fields come
					  // from the caller.
					  bundle.putString("gameCode", EfunResourceUtil.findStringByName(context, "efunGameCode"));
					  bundle.putString("language", EfunResourceUtil.findStringByName(context, "efunLanguage"));
					  bundle.putString("roleId",roleId);
					  bundle.putString("roleName",roleName);
					  bundle.putString("serverCode",serverCode);
					  // Before a login there is no user, and the page gets an empty userId.
					  LoginParameters user = EfunCallbackManager.getUser(context);
					  bundle.putString("userId", user == null ? "" : "" + user.getUserId());
					  bundle.putString("vipLel",vipLevel);
					  // The secondary URL is always sent empty; the page gets its address from the
					  // url key.
					  bundle.putString("otherURL", "");
					  
					  bundle.putString("url", serviceUrl);
					  bundle.putBoolean("audited", audited_service);
				
					  intent.putExtras(bundle);
					  //启动界面
					  context.startActivity(intent);
				}				
			}
		});
	}
	
	/**
	 * 登出
	 * @param  activity
	 * @param  listener
	 * @return void
	 */
	public void efunLogout(final Activity activity, final EfunLogoutListener listener) {

		// With a null listener nothing happens at all: the stored id, the user and the logout
		// flags all stay as they were.
		if (listener != null) {
			// new Handler() binds to the calling thread's looper, so this must be called on a
			// looper thread such as the main thread; the work runs after the current message
			// finishes.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// Clears the stored Facebook id by writing an empty value rather than removing
					// the row.
					saveSharedPreferences(activity, "efunfbid", "");
					// The user is forgotten, so later calls no longer see them.
					EfunCallbackManager.setUser(activity, null);
					//logout状态记录
					EfunDatabase.saveSimpleInfo(activity, "Efun.db", "IS_LOGINOUT", true);
					//logout类型清除
					EfunDatabase.saveSimpleInfo(activity, "Efun.db", "LOGIN_TYPE", "");
					// The game is told only after every stored state above has been cleared.
					listener.afterLogout();
				}
			});
		}
	}
	
	/**
	 * Stores a key and value in the local DbLocalManager table, updating the row if the key exists
	 * and adding one otherwise.
	 */
	private void saveSharedPreferences(Context context, String key, String value) {

		// A null or empty key is ignored, so nothing is written.
		if(!isEmpty(key)){

			DbLocalManager dbLocalManager=new DbLocalManager(context);
			// Keys are stored Base64-encoded, so lookup must use the same encoding; "efunfbid"
			// becomes "ZWZ1bmZiaWQ=" followed by the newline that Base64.DEFAULT appends.
			DBLocalBean dbLocalBean=dbLocalManager.queryByKey(Base64.encodeToString(key.getBytes(),Base64.DEFAULT));
			if(dbLocalBean!=null){
				// An empty or null value is stored as "" without encoding, so a cleared value
				// reads back as an empty string.
				dbLocalBean.setValue(isEmpty(value) ? "": Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
				dbLocalManager.updateValue(dbLocalBean);
			}else {

				DBLocalBean newDbLocalBean=new DBLocalBean();
				newDbLocalBean.setKey(Base64.encodeToString(key.getBytes(),Base64.DEFAULT));
				newDbLocalBean.setValue(isEmpty(value) ? "": Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
				dbLocalManager.add(newDbLocalBean);
			}
		}

	}

	/**
	 * Treats null and "" alike; whitespace-only strings count as not empty.
	 */
	private boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**************************************************************************************************************************/
	/*******************************************************私有方法**********************************************************/
	/**************************************************************************************************************************/

	/**
	 * cafe信息初始化，然后调用cafe的首页
	 * @param  activity
	 * @param  roleId
	 * @return true when the cafe was initialised
	 */
	private boolean cafeInit(final Activity activity, String roleId){
		//从资源中读取cafe配置
		String cafeId = EfunResourceUtil.findStringByName(activity, "efun_cafe_id");
		// All three cafe settings are read from string resources, so each build supplies its own.
		String clientId = EfunResourceUtil.findStringByName(activity, "efun_cafe_clientId");
		String clientSecret = EfunResourceUtil.findStringByName(activity, "efun_cafe_clientSecret");
		// A cafe id that is not an integer fails here as well. Any failure logs and returns false
		// before the user sync and the record and screenshot listeners are set.
		try{
			// Integer.parseInt needs the cafe id resource to be a plain decimal integer.
			Glink.init(
					activity,
					clientId,
					clientSecret,
					Integer.parseInt(cafeId)
					);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("efun","初始化cafe失败:"+e.getMessage());
			return false;
		}
		//设置user信息
		Glink.syncGameUserId(activity, roleId);
		//录屏功能默认开启
		Glink.setUseVideoRecord(activity, true);
		//录屏功能     
		Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
			@Override
			public void onRecordFinished(String path) {
				// A finished recording goes straight into a new cafe post using the file path of
				// the video.
				Glink.startVideoWrite(activity, path);
			}
		});
		//截屏功能
		Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
			@Override
			public void onScreenshotClick() {
				// Pressing the widget's screenshot button opens the cafe's post writer.
				Glink.startWrite(activity);
			}
		});
		return true;
	}
	
	/**
	 * cafe信息首页
	 * @param activity
	 * @param roleId
	 */
	public void efunCafeHome(Activity activity,String roleId){
		// The home opens only when cafeInit succeeded.
		if(cafeInit(activity, roleId)){
			Glink.startHome(activity);
		}
	}

	public void efunActivies(Activity activity,String url,Map<String,String> params,EfunManager.UrlOpenType urlType,EfunActivityCallback callback){
		// The caller's url type and callback are passed through, with the fourth argument fixed to
		// true.
		EfunManager.init(activity).efunOpenUrl(activity, url, params, true, urlType, callback);
	}
}
