/*
 * Implements the S2S listener callbacks. Only s2sRunEvery does any work, requesting the dynamic
 * URL bean from EfunDynamicUrl on each call; the other four callbacks have empty bodies.
 */
package com.talnora.os.ads;

import android.content.Context;
import android.content.Intent;

import com.talnora.ads.callback.S2SListener;
import com.talnora.core.url.EfunDynamicUrl;

public class S2SAdvert implements S2SListener {


    @Override
    public void s2sRunEvery(Context context, Intent intent, int flags) {
        // The returned bean is not kept here.
        EfunDynamicUrl.getUrlBean(context);
    }

    @Override
    public void s2sResultRunOnlyOne(Context context) {

    }

    @Override
    public void s2sonDestroy(Context context) {

    }

    @Override
    public void onlyOnceForADS(Context context, Intent intent, int flags) {

    }

    @Override
    public void s2sonStopServic(Context context, Intent intent) {

    }
}
