package com.privelix.push;

import android.content.Context;

import com.privelix.delegate.IPushDelegate;

/**
 * Push operations driven from the native side. In ASynPush, register, unregister, setTag,
 * deleteTag and others are queued to a handler and return before the work is done.
 */
public interface  IWYDPush {
    /** To init the Push instance. */
    void initSDK(String arg);
    /** To get the Push Context. */
    public Context getContext();
    /** To get the Push event delegate.
     * @return IPushDelegate */
    public IPushDelegate getPushDelegate();
    /** To set the Push event delegate to caller the code from this SDK.
     * @param  d IPushDelegate */
    public void setPushDelegate(IPushDelegate d);

    /** To register the Push. */
    public void register(String params);
    /** To unregister the Push. */
    public void unregister(String params);
    /** To setTag the Push setTag. */
    public void setTag(String params);
    /** To deleteTag the Push deleteTag. */
    public void deleteTag(String params);
    /** To others the Push other. */
    public void others(String params);
    /** To get the Push version. */
    public String getVersion();
    /** To get the Push token. */
    public String getToken();
}
