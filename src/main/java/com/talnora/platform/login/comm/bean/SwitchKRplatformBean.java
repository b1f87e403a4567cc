package com.talnora.platform.login.comm.bean;

/**
 * One switch of the platform (for example the customer-service page).
 */
public class SwitchKRplatformBean {

	private String url;
	private String code;
	private String artificial;
	private String audited;
	private String rawdata;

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
