/*
 * Abstract base that joins the SDK view-finish base with the logout listener.
 */
package com.talnora.krui.callback;

import com.talnora.platform.login.comm.callback.EfunLogoutListener;

public abstract class EfunUserCenterListener extends EfunSdkViewFinish implements EfunLogoutListener{
}
