/*
 * Derives a device identifier as the MD5 hex digest of the first usable source among the telephony
 * device id, ANDROID_ID and the wlan0 MAC address, with oldBehavior deciding when ANDROID_ID is
 * tried.
 */
package com.fendedor.udid;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdetifyGenTool {
	
	public static String generateDeviceUniqueIdentifier(boolean oldBehavior, Activity current) {
        TelephonyManager telephonyManager = (TelephonyManager) current.getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        boolean deviceIdFailed = false;
        try {
        	// A null device id makes toString throw, so it is counted as failed like any other
        	// exception.
        	id = telephonyManager.getDeviceId().toString();
		} catch (Exception e) {
			e.printStackTrace();
			deviceIdFailed = true;
		}
        // 如果Id是null，用空来处理
        if (id == null){
            id = "";
        }

        // Because && binds tighter than ||, this reads (failed and not oldBehavior) or (not
        // failed, empty id and oldBehavior). For example, with oldBehavior true and a null device
        // id, failed is true and neither side holds, so ANDROID_ID is skipped and the MAC fallback
        // runs.
        if (deviceIdFailed && (oldBehavior == false) || (deviceIdFailed == false && id.isEmpty() && (oldBehavior == true)))
        {
        	id = Settings.Secure.getString(current.getContentResolver(), Settings.Secure.ANDROID_ID);
        	if (id == null){
                id = "";
            }
        }
        // Only an id that is still empty reaches the MAC file; colons are stripped, and if reading
        // fails the preset 32-character placeholder is used.
        if (id.isEmpty())
        {
        	String mac = "00000000000000000000000000000000";
            // 获取当前网络的mac地址
            try {
                FileReader fr = new FileReader(new File("/sys/class/net/wlan0/address"));
                BufferedReader br = new BufferedReader(fr);
                mac = br.readLine();
                fr.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            id = mac.replace(":", "");
            
        }
        Log.d("IdetifyGenTool", id);
        id = getMd5Hash(id);
        return id;
    }

	private static String getMd5Hash(String id) {
		// Empty input returns "" rather than a digest.
		if (isNullOrEmpty(id)) {
			return "";
		}
		byte[] md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StringBuilder hex = new StringBuilder(md5.length * 2);
		// Each byte is masked to 0..255 and padded to two digits, so 0x0a gives "0a" and not "a",
		// and the 16-byte digest becomes 32 characters.
		for (byte b : md5) {
			if ((b & 0xff) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xff));
		}
		return hex.toString();
	}

	private static boolean isNullOrEmpty(String str) {
		if (str == null || TextUtils.isEmpty(str))
			return true;
		else
			return false;
	}
}
