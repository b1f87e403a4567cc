/*
 * Reads device identifiers and network state from Android system services. The id getters return
 * an empty string instead of null.
 */
package com.talnora.core.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device values that the SDK reports. A value the device refuses is "".
 */
public class EfunLocalUtil {

	public static String getLocalImeiAddress(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// Reached, for example, when the phone-state permission is missing, which makes the
			// call throw SecurityException.
			EfunLogUtil.logE("efun", "imei: " + e.getMessage());
			return "";
		}
	}

	public static String getLocalAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
