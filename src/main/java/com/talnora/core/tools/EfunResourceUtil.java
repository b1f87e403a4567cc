package com.talnora.core.tools;

import android.content.Context;

/**
 * Looks resources up by name in the app package. A missing name gives "" for a string and 0 for
 * a drawable, never null.
 */
public class EfunResourceUtil {

	public static String findStringByName(Context context, String name) {
		int id = findIdByName(context, name, "string");
		if (id == 0) {
			return "";
		}
		return context.getResources().getString(id);
	}

	public static int findDrawableIdByName(Context context, String name) {
		return findIdByName(context, name, "drawable");
	}

	private static int findIdByName(Context context, String name, String type) {
		if (context == null || name == null || "".equals(name)) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
