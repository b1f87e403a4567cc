/*
 * Thin wrappers over android.util.Log; the one-argument logD uses the tag "efun".
 */
package com.talnora.core.tools;

import android.util.Log;

/**
 * The SDK's log helper.
 */
public class EfunLogUtil {

	public static void logI(String tag, String msg) {
		// Concatenation turns a null msg into the text "null".
		Log.i(tag, "" + msg);
	}

	public static void logD(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void logD(String msg) {
		Log.d("efun", "" + msg);
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
