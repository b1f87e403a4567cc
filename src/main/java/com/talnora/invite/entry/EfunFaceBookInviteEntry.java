package com.talnora.invite.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnora.invite.activity.InviteActivity;
import com.talnora.invite.utils.FBControls;

/**
 * Entry to the Facebook invite screens: keeps the language and the inviting player, then opens
 * InviteActivity.
 */
public class EfunFaceBookInviteEntry {

	public static void startFbInvite(Context context, String userId, String language, String roleId,
			String roleName, String serverCode, String activityCode) {
		FBControls.instance().setLanguageBean(language);
		FBControls.instance().setPlayer(userId, roleId, serverCode);
		Intent intent = new Intent(context, InviteActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
