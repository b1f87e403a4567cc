/*
 * A plain holder for two login domains, a preferred one and a spare, each read and set through its
 * own getter and setter with no checks.
 */
package com.talnora.core.beans;

/**
 * The service domains that the platform uses.
 */
public class UrlBean {

	private String efunLoginPreferredUrl;
	private String efunLoginSpareUrl;

	public String getEfunLoginPreferredUrl() {
		return efunLoginPreferredUrl;
	}

	public void setEfunLoginPreferredUrl(String efunLoginPreferredUrl) {
		this.efunLoginPreferredUrl = efunLoginPreferredUrl;
	}

	public String getEfunLoginSpareUrl() {
		return efunLoginSpareUrl;
	}

	public void setEfunLoginSpareUrl(String efunLoginSpareUrl) {
		this.efunLoginSpareUrl = efunLoginSpareUrl;
	}
}
