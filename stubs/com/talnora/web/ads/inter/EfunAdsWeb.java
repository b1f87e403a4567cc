package com.talnora.web.ads.inter;

/**
 * Stand-in for the ads-wall module's callbacks (the ad-wall service is not rebuilt).
 */
public interface EfunAdsWeb {

	interface CloseCallBack {
		void webViewClosed();
	}
}
