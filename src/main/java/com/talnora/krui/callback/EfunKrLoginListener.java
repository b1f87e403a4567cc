package com.talnora.krui.callback;

import com.talnora.platform.login.comm.callback.OnEfunLoginListener;

/**
 * description :  krLogin
 */

public abstract class EfunKrLoginListener extends EfunSdkViewFinish implements OnEfunLoginListener {
}
