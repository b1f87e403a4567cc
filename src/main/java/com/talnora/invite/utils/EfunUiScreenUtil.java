package com.talnora.invite.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of an activity's display, in pixels and in inches.
 */
public class EfunUiScreenUtil {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public EfunUiScreenUtil(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getPxWidth() {
		return metrics.widthPixels;
	}

	public int getPxHeight() {
		return metrics.heightPixels;
	}

	public float getInchWidth() {
		return metrics.widthPixels / metrics.xdpi;
	}

	public float getInchHeight() {
		return metrics.heightPixels / metrics.ydpi;
	}

	/** A square screen counts as portrait. */
	public boolean isPortrait() {
		return metrics.widthPixels <= metrics.heightPixels;
	}
}
