/*
 * Each call is only logged to Recorder, so startHome, startWrite and startVideoWrite open no Naver
 * Cafe screen, and neither listener is kept or ever called.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;

import standin.Recorder;

/**
 * Stand-in for the Naver Cafe community SDK (the community service is not reached): it records
 * what it is asked. Like the SDK, init refuses an empty client
 * id or secret.
 */
public class Glink {

	public interface OnRecordFinishListener {
		void onRecordFinished(String path);
	}

	public interface OnWidgetScreenshotClickListener {
		void onScreenshotClick();
	}

	public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
		if (clientId == null || clientId.isEmpty() || clientSecret == null || clientSecret.isEmpty()) {
			throw new IllegalArgumentException("cafe client id and secret are required");
		}
		Recorder.record("Glink", "init " + clientId + " cafe " + cafeId);
	}

	public static void syncGameUserId(Activity activity, String gameUserId) {
		Recorder.record("Glink", "syncGameUserId " + gameUserId);
	}

	public static void setUseVideoRecord(Activity activity, boolean use) {
		Recorder.record("Glink", "setUseVideoRecord " + use);
	}

	public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
		Recorder.record("Glink", "setOnRecordFinishListener");
	}

	public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
		Recorder.record("Glink", "setOnWidgetScreenshotClickListener");
	}

	public static void startVideoWrite(Activity activity, String path) {
		Recorder.record("Glink", "startVideoWrite " + path);
	}

	public static void startWrite(Activity activity) {
		Recorder.record("Glink", "startWrite");
	}

	public static void startHome(Activity activity) {
		Recorder.record("Glink", "startHome");
	}
}
