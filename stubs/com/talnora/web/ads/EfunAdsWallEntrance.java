package com.talnora.web.ads;

import android.app.Activity;

import com.talnora.web.ads.bean.EfunAdsWallConfigEntity;
import com.talnora.web.ads.inter.EfunAdsWeb;

import standin.Recorder;

/**
 * Stand-in for the ads-wall module (system notice and ad wall pages served by the platform, not
 * rebuilt): it records the wall it is asked for with its settings, and the wall is closed at once,
 * which the close callback hears.
 */
public class EfunAdsWallEntrance {

	public enum AdsWallType {
		SYSTEM_NOTICE, ADVERTISE_WALL
	}

	public static void efunOpenAdsWall(Activity activity, EfunAdsWallConfigEntity entity,
			EfunAdsWeb.CloseCallBack closeCallBack) {
		Recorder.record("EfunAdsWall", "open " + entity);
		if (closeCallBack != null) {
			closeCallBack.webViewClosed();
		}
	}
}
