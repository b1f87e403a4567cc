/*
 * Binds a shared integer counter, found by key, to callbacks that subclasses receive on the
 * Android main thread. attachCounter picks an attach call from the client's owner type and
 * registers this object as the data handler. The handler methods post load and remote-update
 * events to a static main-looper Handler, so onCountLoaded and onCountUpdated run on the main
 * thread. getCount, increment, incrementBy and decrement call the attached counter directly, log
 * any exception and return 0 in that case. attachCounter must run before any of these and before
 * detachCounter.
 */
package com.naver.glink.android.sdk.remote;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.android.core.log.ErrorLogger;

public abstract class KaleidoCounterBinding implements DataHandler<KaleidoIntCnt> {
    
    /**
     * Set after the first remote batch is delivered, and read and written only inside runnables on
     * the main looper, so only the first onCountUpdated call gets isInitialData true.
     */
    private boolean remoteReceived;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private final KaleidoClient client;
    private final String key;
    private KaleidoIntCnt counter;
    
    public KaleidoCounterBinding(KaleidoClient client, String key) {
        this.client = client;
        this.key = key;
    }
    
    public void attachCounter() {
        try {
            // Anonymous owners use attach, while normal and master owners use attachOrCreate with
            // an ACL built from ALL_READ_WRITE_LOGIN_READ_WRITE. Any other owner type leaves
            // counter as it was, so later calls on a never-attached counter throw and are only
            // logged.
            switch (client.getAuthentication().getOwnerType()) {
                case ANONYMOUS:
                    counter = KaleidoIntCnt.attach(client, key, this);
                    break;
                
                case NORMAL:
                case MASTER:
                    KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);
                    counter = KaleidoIntCnt.attachOrCreate(client, key, acl, this);
                    break;
                
                default:
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
    
    public void detachCounter() {
        try {
            // If no counter was ever attached, the NullPointerException is caught and logged like
            // any other failure.
            counter.detach();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
    
    @Override
    public void onStateChanged(final OnState<KaleidoIntCnt> onState) {
        switch (onState.getCode()) {
            case OK_ATTACH:
                mainHandler.post(new Runnable() {
    
                    @Override
                    public void run() {
                        // The value is read inside the runnable, on the main thread, from the data
                        // carried by the state event.
                        onCountLoaded(onState.getData().get());
                    }
                });
                break;
             
            case ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION:
                // On this code the counter is attached again with the same key and handler, and
                // the new handle replaces counter.
                attachCounter();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onRemoteOperations(final OnRemote<KaleidoIntCnt> onRemote) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is set after the callback even when it throws, so a failed first
                    // delivery still marks later ones as not initial.
                    onCountUpdated(onRemote.getData().get(), !remoteReceived);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                remoteReceived = true;
            }
        });
    }
    
    public int getCount() {
        int count = 0;
        try {
            count = counter.get();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return count;
    }
    
    public int increment() {
        // Delegates to incrementBy with an amount of 1.
        return incrementBy(1);
    }
    
    public int incrementBy(int amount) {
        
        int inc = 0;
        try {
            // Returns whatever inc returns, or 0 if the call throws; with no attached counter, for
            // example, the result is 0 and the error is only logged.
            inc = counter.inc(amount);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return inc;
    }
    
    public int decrement() {
        
        int dec = 0;
        try {
            // Calls dec with no amount, unlike incrementBy; a failure likewise yields 0.
            dec = counter.dec();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return dec;
    }
    
    public abstract void onCountLoaded(final int count);
    
    public abstract void onCountUpdated(final int count, final boolean isInitialData);
}
