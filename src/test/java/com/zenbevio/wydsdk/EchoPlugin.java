package com.zenbevio.wydsdk;

import wyd.adapter.WydExtenderBase;

/** A small plugin as the Unity side loads one: answers through unitycallback. */
public class EchoPlugin extends WydExtenderBase {

	public static String uin = null;

	public EchoPlugin(long cppObjAddr) {
		super(cppObjAddr);
	}

	public String getVersion() {
		return "1";
	}

	public void echo(String json) {
		unitycallback("echo", json);
	}

	public String upper(String json) {
		return json.toUpperCase();
	}

	public void setUin(String value) {
		uin = value;
	}

	public Object getUin() {
		return uin;
	}
}
