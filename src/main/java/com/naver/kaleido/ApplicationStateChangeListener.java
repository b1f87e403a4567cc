package com.naver.kaleido;

/**
 * visitor listend state change of Application
 */
interface ApplicationStateChangeListener {
    /**
     * ActivityLifeCycleHandler calls these only when visibility flips, never twice in a row for
     * the same state.
     */
    void onForeground();
    void onBackground();
}
