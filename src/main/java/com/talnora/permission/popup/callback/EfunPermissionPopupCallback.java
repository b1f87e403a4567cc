package com.talnora.permission.popup.callback;

/**
 * Called when the user has confirmed the permission popup.
 */
public interface EfunPermissionPopupCallback {

	void onFinish();
}
