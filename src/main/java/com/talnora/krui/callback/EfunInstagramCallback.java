/*
 * Share-result callback with one method for success and one for error, each receiving a Bundle.
 */
package com.talnora.krui.callback;

import android.os.Bundle;

import com.talnora.core.callback.EfunCallBack;

/**
 * description :  Instagram 回掉函数
 */

public interface EfunInstagramCallback extends EfunCallBack{

    void efunShareSuccess(Bundle bundle);
    void efunShareError(Bundle bundle);

}
