package com.talnora.invite.entry;

import android.content.Context;
import android.util.Log;

/**
 * Entry to the Facebook invite screens. The screens are not in this build yet: a call is logged as
 * not available and does nothing.
 */
public class EfunFaceBookInviteEntry {

	public static void startFbInvite(Context context, String userId, String language, String roleId,
			String roleName, String serverCode, String activityCode) {
		Log.w("efun", "invite is not available in this build (" + activityCode + ")");
	}
}
