/*
 * Reports network facts to the Unity host through the current activity's system services: a
 * numeric connection state and the Wi-Fi MAC address.
 */
package com.privelix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkUtil {
	
	final static String TAG = "NetworkUtil";
	
	
	// 获取网络连接状态
	public static int getNetworkState() {
        Log.d(TAG, "getNetworkState");
		ConnectivityManager connectMgr = (ConnectivityManager)UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
        int nRet = -1;
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // A missing or disconnected network gives 0 before any type check. Type values above 1,
        // such as TYPE_ETHERNET, also give 2, so they are reported the same as Wi-Fi.
        if ( !(info!=null && info.isConnected())) {
            nRet = 0;
        } else if  (info!=null && info.getType() == connectMgr.TYPE_MOBILE) {
            nRet = 1;
        } else if  (info!=null && info.getType() == connectMgr.TYPE_WIFI) {
            nRet = 2;
        } else if (info!=null && info.getType() > 1) {
            nRet = 2;
        } else {
            nRet = -1;
        }
        Log.d(TAG, "getNetworkState nRet == " + nRet);
        return nRet;
        /*
         0:未连接网络
         1:3G网络
         2:Wifi网络
         -1:未知网络
         */
	}

    // 获取网络连接地址
    public static String getMacAddress(){
    	WifiManager wifi  = (WifiManager)UnityPlayer.currentActivity
				.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	
    	String macAddress = info.getMacAddress();
		Log.d("Network util","MacAddress"+macAddress);

		// A null MAC is turned into "", so callers always get a string.
		if(macAddress==null) macAddress = "";
    	
		return macAddress;
    	
    }
}
