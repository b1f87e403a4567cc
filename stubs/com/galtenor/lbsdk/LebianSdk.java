package com.galtenor.lbsdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the Lebian update SDK (outside code that is not available here). queryUpdate asks
 * no server: it answers with the code that the system property lebian.update.result sets (0 when
 * it is unset), delivered on the calling thread's Looper as the caller prepares one.
 */
public final class LebianSdk {

	public static final String RESULT_PROPERTY = "lebian.update.result";

	private LebianSdk() {
	}

	public static void queryUpdate(Context context, final IQueryUpdateCallback callback, String customChannel) {
		final int result = Integer.parseInt(System.getProperty(RESULT_PROPERTY, "0").trim());
		Log.d("LebianSdk", "queryUpdate channel=" + customChannel + " -> " + result);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				callback.onUpdateResult(result);
			}
		});
	}
}
