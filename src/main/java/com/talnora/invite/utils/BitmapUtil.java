package com.talnora.invite.utils;

import android.content.Context;

import com.talnora.core.tools.EfunResourceUtil;

public class BitmapUtil {

	/** The id of the drawable named name, 0 when there is none. */
	public static int createDrawable(Context context, String name) {
		return EfunResourceUtil.findDrawableIdByName(context, name);
	}
}
