package com.facebook.efun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import standin.Recorder;

/**
 * Stand-in for the platform's Facebook wrapper (app activation, events and share; Facebook is not
 * reached): it records what it is asked, and a share goes through at once and calls back success.
 */
public class EfunFacebookProxy {

	public interface EfunFbShareCallBack {
		void onSuccess();

		void onError(String error);

		void onCancel();
	}

	public EfunFacebookProxy(Context context) {
		Recorder.record("EfunFacebookProxy", "new");
	}

	public static void activateApp(Context context) {
		Recorder.record("EfunFacebookProxy", "activateApp");
	}

	public static void trackingEvent(Context context, String event) {
		Recorder.record("EfunFacebookProxy", "trackingEvent " + event);
	}

	public void onDestroy(Activity activity) {
		Recorder.record("EfunFacebookProxy", "onDestroy");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Recorder.record("EfunFacebookProxy", "onActivityResult " + requestCode + " " + resultCode);
	}

	public void shareLocalPhoto(Activity activity, EfunFbShareCallBack callBack, Bitmap bitmap) {
		Recorder.record("EfunFacebookProxy", "shareLocalPhoto " + bitmap.getWidth() + "x" + bitmap.getHeight());
		callBack.onSuccess();
	}

	public void fbShare(Activity activity, EfunFbShareCallBack callBack, String name, String caption,
			String link, String picture) {
		Recorder.record("EfunFacebookProxy", "fbShare " + link);
		callBack.onSuccess();
	}
}
