/*
 * Runs the Unity game screen on top of GameActivity, adding full-screen immersive display, a
 * device identifier and start-up analytics. onCreate does its work in a set order. It sets the
 * window to full screen, lets the superclass chain run and notifies AppLifecycleManager. It then
 * hides the navigation bar and builds udid. Last, it reads SDK.conf and sends start-game and
 * SDK-init events through DataCenterSender. Key, activity-result, new-intent and permission
 * callbacks go to the superclass and also to AppLifecycleManager or SchemeURL. The navigation bar
 * is hidden again on resume and whenever the window regains focus.
 */
package com.zenbevio.wydsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.fendedor.dataambush.DAEvent;
import com.fendedor.dataambush.DataCenterSender;
import com.fendedor.scheme.SchemeURL;
import com.privelix.application.delegate.AppLifecycleManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FxUnityPlayerActivity extends GameActivity {

	final String tag = "FxUnityPlayerActivity";
	/**
	 * Static, so the last value built by any instance stays readable through getUdid for the life
	 * of the process. It is empty until setUdid succeeds.
	 */
	private static String udid = "";
	public static String getUdid() {
		return udid;
	}

	/**
	 * Builds udid from the IMEI, the IMSI and the Wi-Fi MAC, joined by two dashes, with an empty
	 * part left blank. For example, no IMSI gives "123--aa:bb", and nothing at all gives "--". Any
	 * exception is caught and leaves udid at its previous value, because the assignment is the
	 * last step.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void setUdid() {
		try {
			Log.d(tag, "setUdid");

			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = mTelephonyMgr.getDeviceId();
			String imsi = mTelephonyMgr.getSubscriberId();
			String macAddress = "";
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Tries up to six more lookups. If the service is still null, getWifiState below
			// throws and the outer catch ends the method.
			for (int i = 0; i < 6 && wifi == null; i++) {
				// keep trying until (a) we get the service, or (b) we try 6
				// times.
				wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			}

			int state = wifi.getWifiState();
			// When Wi-Fi is off it is switched on briefly so the connection info can be read, then
			// turned back off further down. state holds the original value for that restore.
			if (state == WifiManager.WIFI_STATE_DISABLED) {
				wifi.setWifiEnabled(true);

				// Polls once a second while the radio reports ENABLING, blocking the calling
				// thread (here onCreate's) for up to about ten seconds.
				for (int i = 0; i < 10
						&& wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			WifiInfo info = ((wifi == null) ? null
					: wifi.getConnectionInfo());

			// try 6 times to get non-null info.
			for (int i = 0; i < 6 && info == null; i++) {
				info = ((wifi == null) ? null : wifi
						.getConnectionInfo());
			}

			// info may still be null after the retries; macAddress then stays empty and that part
			// of udid is blank.
			if (info != null) {
				macAddress = info.getMacAddress();
			}

			// restore the wifi state changed above
			if (state == WifiManager.WIFI_STATE_DISABLED) {
				wifi.setWifiEnabled(false);
			}

			StringBuilder csb = new StringBuilder();
			if (!TextUtils.isEmpty(imei)) {
				csb.append(imei);
			}
			csb.append('-');

			if (!TextUtils.isEmpty(imsi)) {
				csb.append(imsi);
			}
			csb.append('-');
			if (!TextUtils.isEmpty(macAddress)) {
				csb.append(macAddress);
			}
			
			udid = csb.toString();
			Log.e(tag, "udid = " + udid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so full-screen mode is already in place when the superclass
		// chain, including GameActivity's SDK start-up, runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		Log.d(tag, "onCreate");
		AppLifecycleManager.Instance().onActivityCreate();
		
		hideNavigationBar();
		
		// udid is only computed and logged here; the event object below carries os, channelid,
		// bundleid and version.
		setUdid();

		try {
			JSONObject obj = new JSONObject();

			String pkgName = getPackageName();
			// Reads this package's version name. A NameNotFoundException is caught below and skips
			// the analytics events.
			String version = this.getPackageManager().getPackageInfo(pkgName,
					0).versionName;
			String channelID = "";

			String strConfig = SdkUtils.getResFileContent("SDK.conf", this);

			JSONObject js = new JSONObject(strConfig);
			JSONArray jsSDKArray = js.getJSONArray("SDKConfig");
			// Builds one start object per SDKConfig entry and sends it as the start-game and
			// init-SDK reports; channelid is always empty here.
			for (int i = 0; jsSDKArray != null && jsSDKArray.length() > 0
					&& i < jsSDKArray.length(); i++) {
				obj.put("os", "android");
				obj.put("channelid", channelID);
				obj.put("bundleid", pkgName);
				obj.put("version", version);
				Log.e(tag, "obj1 = " + obj.toString());
				sendMessageStartGame(obj);
				sendMessageInitsdk(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLifecycleManager.Instance().onOthers("onActivityResult",new Object[]{requestCode,resultCode,data});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the launch
		// intent, before SchemeURL reads it.
		setIntent(intent);
		SchemeURL.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLifecycleManager.Instance().onOthers("onKeyDown", new Object[]{keyCode, event});
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppLifecycleManager.Instance().onOthers("onKeyUp", new Object[]{keyCode, event});
		return super.onKeyUp(keyCode, event);
	}

	private void sendMessageInitsdk(JSONObject obj) throws JSONException {
		sendDataCenterEvent(DAEvent.Init_Sdk, obj);
	}

	private void sendMessageStartGame(JSONObject obj) throws JSONException {
		sendDataCenterEvent(DAEvent.START_GAME, obj);
	}

	/**
	 * The object's fields go to the data centre as the event's dict.
	 */
	private void sendDataCenterEvent(DAEvent event, JSONObject obj) throws JSONException {
		// getString turns any value into its string form; every value put in onCreate is already a
		// string. The activity is set on the shared sender before each event.
		Map<String, String> data = new HashMap<String, String>();
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			data.put(key, obj.getString(key));
		}
		DataCenterSender sender = DataCenterSender.getInstance();
		sender.setActivity(this);
		sender.OnEvent(event, data);
	}

	

	@Override
	public void onWindowFocusChanged(boolean hasfocus) {
		super.onWindowFocusChanged(hasfocus);
		// Reapplied on focus gain so the bars are hidden again each time the game window comes
		// back to the front.
		if (hasfocus) {
			hideNavigationBar();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		hideNavigationBar();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void hideNavigationBar() {
		// The sticky immersive flag exists from KitKat on, so older versions get no change.
		// Devices without a navigation bar are also left alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (checkDeviceHasNavigationBar(this)) {
				int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				getWindow().getDecorView().setSystemUiVisibility(flag);
			}
		}
	}

	private boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		// Looks up the framework resource id; 0 means the resource does not exist and the default
		// false stays.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			// SystemProperties is reached by reflection because it is not public API. A
			// qemu.hw.mainkeys value of "1" means hardware keys and forces no bar, and "0" forces
			// a bar. Any other value, or a failed lookup, keeps the resource result. The static
			// get ignores the receiver passed to invoke.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			Log.w(tag, e);
		}
		return hasNavigationBar;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Only the first permission and its result are forwarded. A cancelled request gives
		// empty arrays and is forwarded as a denial.
		AppLifecycleManager.Instance().onOthers("onRequestPermissionsResult",new Object[]{requestCode,
				permissions.length > 0 ? permissions[0] : "",
				grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED});
	}
}
