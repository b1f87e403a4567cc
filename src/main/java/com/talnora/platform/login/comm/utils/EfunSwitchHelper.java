package com.talnora.platform.login.comm.utils;

import android.content.Context;
import android.util.Log;

import com.talnora.platform.login.comm.callback.OnEfunSwitchCallBack;

/**
 * The platform's switches (service, cafe, social), kept in the preferences file "efun.switch".
 */
public class EfunSwitchHelper {

	static final String SWITCH_FILE = "efun.switch";

	/**
	 * Drops the switches kept from an earlier run, so that the next request fetches them anew.
	 */
	public static void cleanUnifySwitch(Context context) {
		context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * The switch service is not set up in this build yet: the request is logged and no switch is
	 * called back.
	 */
	public static void switchInitByTypeNames(Context context, String typeNames, OnEfunSwitchCallBack callBack) {
		Log.w("efun", "switch service not available, switches " + typeNames + " not fetched");
	}
}
