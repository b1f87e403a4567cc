package com.talnora.core.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display, in pixels.
 */
public class EfunScreenUtil {

	private final DisplayMetrics metrics = new DisplayMetrics();

	private EfunScreenUtil(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public static EfunScreenUtil getInstance(Activity activity) {
		return new EfunScreenUtil(activity);
	}

	public int getPxHeight() {
		return metrics.heightPixels;
	}

	/** A square screen counts as portrait. */
	public boolean isPortrait(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels <= metrics.heightPixels;
	}
}
