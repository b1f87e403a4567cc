package com.naver.kaleido;

import android.app.Application;

/**
 * Kaleido's context to manage Android application's life-cycle.
 */
public final class AndroidContext extends AndroidContextImpl {

    /**
     * Sets up lifecycle tracking and sync agents for the given application.
     */
    public AndroidContext(Application application) {
        super(application);
    }
}
