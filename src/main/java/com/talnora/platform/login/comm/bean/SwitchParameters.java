/*
 * Holds the service switch that EfunSwitchHelper.parse fills from the answer's "service" object;
 * null when that object is absent.
 */
package com.talnora.platform.login.comm.bean;

/**
 * The switches that one switch request returned.
 */
public class SwitchParameters {

	private SwitchKRplatformBean switchServiceBean;

	public SwitchKRplatformBean getSwitchServiceBean() {
		return switchServiceBean;
	}

	public void setSwitchServiceBean(SwitchKRplatformBean switchServiceBean) {
		this.switchServiceBean = switchServiceBean;
	}
}
