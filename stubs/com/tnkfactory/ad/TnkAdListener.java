package com.tnkfactory.ad;

/**
 * Stand-in for the TNK ad SDK's listener of its offer-wall popup.
 */
public interface TnkAdListener {

	void onShow();

	void onLoad();

	void onFailure(int errCode);

	void onClose(int type);
}
