/*
 * Tracks whether the application has a started or resumed activity by counting activity lifecycle
 * callbacks, and tells registered listeners when that visibility changes. The started and resumed
 * counts move with the callbacks and are clamped at zero. After each change notifyIfStateChanged
 * compares the derived visibility with the last one and calls onBackground or onForeground on
 * every listener only on a transition. Creation, destruction, memory and configuration callbacks
 * are only logged.
 */
package com.naver.kaleido;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    static final Logger log = LoggerFactory.getLogger(ActivityLifeCycleHandler.class);
    /**
     * Starts true, so the first activity start sends no onForeground; only a move from nothing
     * visible to something visible does.
     */
    private boolean isVisible = true;
    private int started = 0;
    private int resumed = 0;
    /**
     * register appends without a duplicate check, so a listener added twice receives each event
     * twice.
     */
    private List<ApplicationStateChangeListener> listeners;

    {
        listeners = new ArrayList<ApplicationStateChangeListener>();
    }

    public ActivityLifeCycleHandler() {
    }

    public void register(ApplicationStateChangeListener listener) {
        listeners.add(listener);
        log.info("ActivityLifeCycleHandler has visitor");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logAppStatus("onActivityCreated()");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        logAppStatus("onActivityStarted()");
        notifyIfStateChanged();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        logAppStatus("onActivityResumed()");
        notifyIfStateChanged();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        // Clamped so that an unmatched pause cannot push the count below zero and delay a later
        // foreground transition.
        if (resumed < 0)
            resumed = 0;
        logAppStatus("onActivityPaused()");
        notifyIfStateChanged();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        if (started < 0)
            started = 0;
        logAppStatus("onActivityStopped()");
        notifyIfStateChanged();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The handler stays registered for the whole application, whichever activity goes.
        logAppStatus("onActivityDestroyed()");
    }

    @Override
    public void onTrimMemory(int level) {
        logAppStatus("onTrimMemory()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logAppStatus("onConfigurationChanged()");
    }

    @Override
    public void onLowMemory() {
        logAppStatus("onLowMemory()");
    }

    private void notifyIfStateChanged() {
        // With one activity that is started and resumed, pausing leaves started at 1, so it is
        // still visible. Stopping drops started to 0, visibility flips from true to false, and
        // each listener gets onBackground; starting it again sends onForeground.
        boolean isVisibleNext = (started > 0 || resumed > 0) ;
        if(isVisibleNext != isVisible) {
            isVisible = isVisibleNext;
            if(!isVisible) {
                for(ApplicationStateChangeListener listener : listeners) {
                    listener.onBackground();
                }
            } else {
                for (ApplicationStateChangeListener listener : listeners) {
                    listener.onForeground();
                }
            }
        }
    }

    private void logAppStatus(String calledMethodName) {
        log.info(calledMethodName);
    }
}
