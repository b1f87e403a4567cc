package com.talnora.web.ads.bean;

import com.talnora.web.ads.EfunAdsWallEntrance;

/**
 * Stand-in for the ads-wall module's settings of one wall (the ad-wall service is not rebuilt).
 */
public class EfunAdsWallConfigEntity {

	private EfunAdsWallEntrance.AdsWallType adsWallType;
	private boolean showBackBtn;
	private boolean showDailyHint;
	private float closeButtonHeightPercentage;
	private boolean screenOn;
	private boolean showCloseBtn;
	private boolean unauthorize;
	private float dailyHintHeightPercentage;
	private String dailyHintText;
	private int dailyHintBackgroundColor;

	public void setAdsWallType(EfunAdsWallEntrance.AdsWallType adsWallType) {
		this.adsWallType = adsWallType;
	}

	public void setShowBackBtn(boolean showBackBtn) {
		this.showBackBtn = showBackBtn;
	}

	public void setShowDailyHint(boolean showDailyHint) {
		this.showDailyHint = showDailyHint;
	}

	public void setCloseButtonHeightPercentage(float closeButtonHeightPercentage) {
		this.closeButtonHeightPercentage = closeButtonHeightPercentage;
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	public void setShowCloseBtn(boolean showCloseBtn) {
		this.showCloseBtn = showCloseBtn;
	}

	public void setUnauthorize(boolean unauthorize) {
		this.unauthorize = unauthorize;
	}

	public void setDailyHintHeightPercentage(float dailyHintHeightPercentage) {
		this.dailyHintHeightPercentage = dailyHintHeightPercentage;
	}

	public void setDailyHintText(String dailyHintText) {
		this.dailyHintText = dailyHintText;
	}

	public void setDailyHintBackgroundColor(int dailyHintBackgroundColor) {
		this.dailyHintBackgroundColor = dailyHintBackgroundColor;
	}

	@Override
	public String toString() {
		return "type=" + adsWallType + " back=" + showBackBtn + " dailyHint=" + showDailyHint
				+ " closeHeight=" + closeButtonHeightPercentage + " screenOn=" + screenOn + " close="
				+ showCloseBtn + " unauthorize=" + unauthorize + " hintHeight=" + dailyHintHeightPercentage
				+ " hintText=" + dailyHintText + " hintColor=#" + Integer.toHexString(dailyHintBackgroundColor);
	}
}
