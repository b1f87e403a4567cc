package com.talnora.invite.utils;

import android.content.Context;

import java.util.List;

/**
 * The invite screens' local data, kept in the preferences file Constants.EFUN_INVITE_FILE.
 */
public class DataUtils {

	public static boolean friendListIsNULLOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static void saveFriendListJsonToLocalFriendList(Context context, String json) {
		context.getSharedPreferences(Constants.EFUN_INVITE_FILE, Context.MODE_PRIVATE).edit()
				.putString(Constants.EFUN_INVITE_DB_KEY_LOCAL_FRIEND_LIST_KEY, json).commit();
	}
}
