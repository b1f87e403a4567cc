package com.talnora.invite.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talnora.core.tools.EfunResourceUtil;

/**
 * What the invite screens were started with: the language of their texts and the player that
 * invites. The language is never null; "" looks the texts up without a prefix.
 */
public class FBControls {

	private static final FBControls controls = new FBControls();

	private String languageBean = "";
	private String userId;
	private String roleId;
	private String serverCode;

	private FBControls() {
	}

	public static FBControls instance() {
		return controls;
	}

	public String getLanguageBean() {
		return languageBean;
	}

	public void setLanguageBean(String language) {
		languageBean = language == null ? "" : language;
	}

	public void setPlayer(String userId, String roleId, String serverCode) {
		this.userId = userId;
		this.roleId = roleId;
		this.serverCode = serverCode;
	}

	public String getUserId() {
		return userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getServerCode() {
		return serverCode;
	}

	/** Looks up "<language lowercased>_<name>", or name itself when no language is set. */
	public String createString(Context context, String name) {
		String lang = languageBean.toLowerCase();
		if (TextUtils.isEmpty(lang)) {
			return EfunResourceUtil.findStringByName(context, name);
		}
		return EfunResourceUtil.findStringByName(context, lang + "_" + name);
	}
}
