/*
 * Binds a shared variable of type T, found by key, to callbacks that subclasses receive on the
 * Android main thread. attachVariable picks attach or attachOrCreate from the client's owner type
 * and passes valueType and this object as the data handler. State and remote events are posted to
 * a static main-looper Handler, which calls onVariableLoaded and onRemoteValueChanged. setValue
 * and getValue skip the call when no variable is attached, and they log any exception from the
 * library.
 */
package com.naver.glink.android.sdk.remote;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.android.core.log.ErrorLogger;

public abstract class KaleidoVariableBinding<T> implements DataHandler<KaleidoVariable<T>> {
    
    /**
     * Class token passed, with the key, to both attach calls.
     */
    private final Class<T> valueType;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final KaleidoClient client;
    private final String key;
    private KaleidoVariable<T> variable;
    /**
     * False until the first remote delivery has run on the main looper, so only that first
     * onRemoteValueChanged call gets isFirstData true.
     */
    private boolean remoteReceived;
    
    public KaleidoVariableBinding(KaleidoClient client, String key, Class<T> type) {
        this.client = client;
        this.key = key;
        this.valueType = type;
    }
    
    public void attachVariable() {
        try {
            // Stays null on the anonymous path, which passes no ACL.
            KaleidoAcl acl = null;
            switch (client.getAuthentication().getOwnerType()) {
                case ANONYMOUS:
                    // An owner type other than the three listed leaves variable unchanged, so
                    // setValue and getValue keep skipping if nothing was attached before.
                    variable = KaleidoVariable.attach(client, key, valueType, this);
                    break;
                case NORMAL:
                case MASTER:
                    acl = KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);
                    variable = KaleidoVariable.attachOrCreate(client, key, acl, valueType, this);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
    
    public void detachVariable() {
        try {
            variable.detach();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
    
    @Override
    public void onStateChanged(OnState<KaleidoVariable<T>> onState) {
        switch (onState.getCode()) {
            case OK_ATTACH:
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // No value is passed here; a subclass reads it through getValue.
                        onVariableLoaded();
                    }
                });
                break;
            case ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION:
                // Attaches again with the same key and type, and the new handle replaces variable.
                attachVariable();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onRemoteOperations(final OnRemote<KaleidoVariable<T>> onRemote) {
        mainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                try {
                    onRemoteValueChanged(onRemote.getData().get(), !remoteReceived);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                // Set even when the callback throws, so a failed first delivery still makes later
                // ones non-first.
                remoteReceived = true;
            }
        });
    }
    
    public void setValue(T value) {
        // With no attached variable the call silently does nothing.
        if (variable != null) {
            try {
                variable.set(value);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }
    
    public T getValue() {
        T value = null;
        if (variable != null) {
            try {
                // Null is returned both when no variable is attached and when get throws.
                value = variable.get();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return value;
    }
    
    public abstract void onVariableLoaded();
    
    public abstract void onRemoteValueChanged(T value, boolean isFirstData);
}
