package com.talnora.platform.login.comm.bean;

import org.json.JSONObject;

/**
 * One switch of the platform (for example the customer-service page).
 */
public class SwitchKRplatformBean {

	private String url;
	private String code;
	private String artificial;
	private String audited;
	private String rawdata;

	/** One switch of the service's answer: its url, code, artificial and audited, and the switch as sent. */
	public SwitchKRplatformBean(JSONObject json) {
		url = json.optString("url");
		code = json.optString("code");
		artificial = json.optString("artificial");
		audited = json.optString("audited");
		rawdata = json.toString();
	}

	public String getUrl() {
		return url;
	}

	public String getCode() {
		return code;
	}

	public String getArtificial() {
		return artificial;
	}

	public String getAudited() {
		return audited;
	}

	public String getRawdata() {
		return rawdata;
	}
}
