package com.talnora.krui.callback;

import android.app.Activity;

/**
 * Base of the listeners that an SDK screen reports to. The screen registers itself with
 * setSdkView while it is open, and closeSdkView finishes it.
 */
public abstract class EfunSdkViewFinish {

    private Activity sdkView;

    public void setSdkView(Activity sdkView) {
        this.sdkView = sdkView;
    }

    public void closeSdkView() {
        Activity view = sdkView;
        sdkView = null;
        if (view != null && !view.isFinishing()) {
            view.finish();
        }
    }
}
