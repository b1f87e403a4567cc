package com.talnora.platform.login.comm.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invite activity's switch as the server gives it, kept as JSON in Efun.db: its explanation
 * page and its kind of activity (FbInvite, SerialFbInvite or FlawFbInvite).
 */
public class SwitchInviteBean {

	private String explainUrl = "";
	private String activityNoticeType = "";

	public SwitchInviteBean(String json) {
		try {
			JSONObject object = new JSONObject(json);
			explainUrl = object.optString("explainUrl");
			activityNoticeType = object.optString("activityNoticeType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getExplainUrl() {
		return explainUrl;
	}

	public String getActivityNoticeType() {
		return activityNoticeType;
	}
}
