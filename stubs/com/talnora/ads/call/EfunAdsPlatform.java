package com.talnora.ads.call;

import android.app.Activity;
import android.content.Intent;

import com.talnora.ads.callback.S2SListener;

import standin.Recorder;

/**
 * Stand-in for the platform's ads SDK (server-to-server install reports; the service is not
 * rebuilt). initEfunAdsS2S records the call and, as the SDK does on each report, runs the game's
 * S2SListener named by the string resource efunS2SListenerName; it sends nothing.
 */
public class EfunAdsPlatform {

	public static void initEfunAdsS2S(Activity activity) {
		Recorder.record("EfunAdsPlatform", "initEfunAdsS2S");
		int id = activity.getResources().getIdentifier("efunS2SListenerName", "string", activity.getPackageName());
		if (id == 0) {
			return;
		}
		try {
			S2SListener listener = (S2SListener) Class.forName(activity.getString(id)).newInstance();
			listener.s2sRunEvery(activity, new Intent(), 0);
		} catch (Exception e) {
			Recorder.record("EfunAdsPlatform", "no S2SListener: " + e);
		}
	}
}
