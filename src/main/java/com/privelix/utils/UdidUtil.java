package com.privelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fendedor.udid.IdetifyGenTool;
import com.unity3d.player.UnityPlayer;

public class UdidUtil {

    /**
     * An empty udid means it hasn't been built yet, and getUdid rebuilds it whenever it is empty.
     * Even the all-missing result "--" is non-empty, so it is cached.
     */
    private static String udid = "";
    private static String deviceUniqueIdentifier = null;

	private static String getMac() {
		String macSerial = "";

		// Always returns an empty string.
		return macSerial;
	}

	/*
	 * 基于硬件的ID设备udid
	 */
	public static String getUdid() {
		if (TextUtils.isEmpty(udid)) {
			setUdid();
		}
		return udid;
	}

	/*
	 * 获取包名
	 */
	public static String getBundleID() {
		Activity main = UnityPlayer.currentActivity;
		return main.getPackageName();

	}

	/*
	 * 获取版本名
	 */
	public static String getVersionName() {
		Activity main = UnityPlayer.currentActivity;
		String versionName = "";

		try {
			// Stays "" if the package can't be found.
			versionName = main.getPackageManager().getPackageInfo(
					main.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;

	}

	/*
	 * 基于硬件的ID设备名称
	 */
	public static String getDeviceName() {
		String deviceName = Build.DEVICE;
		if (TextUtils.isEmpty(deviceName)) {
			deviceName = "";
		}
		return deviceName;
	}

	/*
	 * 获取IMEI
	 */
	public static String getIMEI() {
		String imei="";
		try{
			TelephonyManager mTelephonyMgr = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone permission, leaves imei as "".
			imei= mTelephonyMgr.getDeviceId();
			
		}catch(Exception e){
		}
		return imei;
	}
	
	private static void setUdid() {
		Activity main = UnityPlayer.currentActivity;

		TelephonyManager telephonyManager = (TelephonyManager) main
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = "";
		String IMSI = "";
		// Without the phone permission (and for every app on API 29+) both calls throw; the
		// parts are then left empty.
		try {
			IMEI = telephonyManager.getDeviceId();
			IMSI = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			Log.w("udid", e.toString());
		}

		String macAddress = "";
		WifiManager wifiMgr = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		// Asks for the Wi-Fi service up to six more times while it is null.
		for (int i=0; i<6 && wifiMgr==null; i++) {
			wifiMgr = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		}

		int wifiState = wifiMgr.getWifiState();
		// Only when Wi-Fi is in the DISABLED state does this enable it. It then waits up to ten
		// seconds while the state is ENABLING so the connection info can carry a MAC.
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {

			wifiMgr.setWifiEnabled(true);

			// A state other than ENABLING ends the wait early, so the loop sleeps at most 10 ×
			// 1000 ms.
			for (int i=0; i<10 && wifiMgr.getWifiState()==WifiManager.WIFI_STATE_ENABLING; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		WifiInfo info = wifiMgr==null ? null : wifiMgr.getConnectionInfo();
		// Connection info is requested up to seven times in total while it is null.
		for (int i=0; i<6 && info==null; i++) {
			info = wifiMgr==null ? null : wifiMgr.getConnectionInfo();
		}

		if (info != null) {
			macAddress = info.getMacAddress();
		}

		// Uses the state read before enabling, so Wi-Fi is turned back off only when this call
		// turned it on.
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			wifiMgr.setWifiEnabled(false);
		}

		// The result is IMEI, IMSI and MAC joined by '-', and a missing part leaves its slot
		// empty. With only an IMEI the result is "IMEI--", and with nothing at all it is "--".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(IMEI))
			sb.append(IMEI);
		sb.append('-');
		if (!TextUtils.isEmpty(IMSI))
			sb.append(IMSI);
		sb.append('-');
		if (!TextUtils.isEmpty(macAddress))
			sb.append(macAddress);

		udid = sb.toString();
		Log.e("udid", udid);
	}

    /**
     * IdetifyGenTool's id for the current activity's device, computed once.
     */
    public static String getDeviceUniqueIdentifier() {
        // If the generator returns null, the field stays null and the next call tries again.
        if (deviceUniqueIdentifier == null) {
            deviceUniqueIdentifier = IdetifyGenTool.generateDeviceUniqueIdentifier(false, UnityPlayer.currentActivity);
        }
        return deviceUniqueIdentifier;
    }
}
