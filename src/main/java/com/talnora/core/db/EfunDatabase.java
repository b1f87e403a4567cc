package com.talnora.core.db;

import android.content.Context;

/**
 * Simple values kept in the SharedPreferences file that the caller names (for example "Efun.db").
 */
public class EfunDatabase {

	public static void saveSimpleInfo(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void saveSimpleInfo(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The string kept under key, "" when there is none. */
	public static String getSimpleString(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}
}
