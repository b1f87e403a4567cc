package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

import standin.Recorder;

/**
 * Stand-in for the AppsFlyer attribution SDK: the registry serves it (af-android-sdk), but no
 * served version has the members that the code calls (5.4.3 lacks setAppUserId, 6.x
 * startTracking). It records what it is asked and sends nothing.
 */
public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setImeiData(String imei) {
		Recorder.record("AppsFlyer", "setImeiData " + imei);
	}

	public void setAndroidIdData(String androidId) {
		Recorder.record("AppsFlyer", "setAndroidIdData " + androidId);
	}

	public void setAppUserId(String userId) {
		Recorder.record("AppsFlyer", "setAppUserId " + userId);
	}

	public void setCurrencyCode(String currency) {
		Recorder.record("AppsFlyer", "setCurrencyCode " + currency);
	}

	public void startTracking(Application application, String devKey) {
		Recorder.record("AppsFlyer", "startTracking " + devKey);
	}

	public void trackAppLaunch(Context context, String devKey) {
		Recorder.record("AppsFlyer", "trackAppLaunch " + devKey);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Recorder.record("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
	}
}
