/*
 * Base class that connects a native object, identified by its address, to a push implementation
 * held in a PushHandler. The constructor builds the event delegate and then posts the subclass's
 * initSDK() to the main thread. The public push calls each wrap their string argument in a Message
 * with a Common code and send it to the handler. Every call that reaches m_handler, including the
 * messages, getVersion and getToken, needs initSDK(PushHandler) to have run first, because only
 * that method sets the handler.
 */
package com.privelix.push;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.privelix.delegate.IPushDelegate;
import com.privelix.delegate.PushDelegate;
import com.privelix.handler.push.PushHandler;
import com.privelix.push.util.Common;

import wyd.adapter.WydExtenderBase;

public abstract class ASynPush extends WydExtenderBase implements IWYDPush{
    /**
     * Overwritten with the current Activity on each getMainActivity call.
     */
    private static Activity mainActivity;
    private PushHandler m_handler;
    private IPushDelegate delegate;
    private Message message;
    /**
     * The address is handed to PushDelegate so push events can be routed back to the native side,
     * with this object as the callback target.
     */
    public ASynPush(final long cppObjAddr) {
        super(cppObjAddr);
        PushDelegate pdelegate = new PushDelegate();
        pdelegate.setDelegate(cppObjAddr);
        pdelegate.setCallbackObject(this);
        this.delegate = pdelegate;

        // Run the subclass initialization on the main thread
        runOnMainThread(new ThreadRunnable(this, "") {
            @Override
            public void run() {
                // Runs later, after the constructor returns, so subclass fields are already
                // initialised when this executes.
                initSDK();
            }
        });

    }

    public abstract void initSDK();

    public void initSDK(PushHandler handler) {
        Log.e("ASynPush", "initSDK");

        // Also pushes the delegate into the handler's push object, so a delegate set later with
        // setPushDelegate does not reach the handler unless this method runs again.
        this.m_handler = handler;
        this.m_handler.getPush().setPushDelegate(getPushDelegate());
    }

    /** For use by subclasses.
     * @return the current Activity */
    public static Activity getMainActivity(){
        mainActivity = getActivity();
        return mainActivity;
    }

    public IPushDelegate getPushDelegate() {
        return delegate;
    }

    public void setPushDelegate(IPushDelegate ipd) {
        this.delegate = ipd;
    }

    public void register(String params) {
        Log.e("JF","resister");
        // Each call takes a fresh pooled Message because a Message cannot be queued twice; the
        // field only keeps the latest one.
        message = Message.obtain();
        message.obj = params;
        message.what = Common.REGISTER;
        m_handler.sendMessage(message);
    }
    public void unregister(String params) {
        Log.e("JF","unresister");
        message = Message.obtain();
        message.obj = params;
        message.what = Common.UNREGISTER;
        m_handler.sendMessage(message);

    }
    public void setTag(String params) {
        Log.e("JF","String params");
        message = Message.obtain();
        message.obj = params;
        message.what = Common.SETTAG;
        m_handler.sendMessage(message);
    }
    public void deleteTag(String params) {
        Log.e("JF","deleteTag");
        message = Message.obtain();
        message.obj = params;
        message.what = Common.DELETETAG;
        m_handler.sendMessage(message);
    }
    public void others(String params) {
        Log.e("JF","others");
        message = Message.obtain();
        message.obj = params;
        message.what = Common.OTHERS;
        m_handler.sendMessage(message);

    }
    public String getVersion() {
        return m_handler.getPush().getVersion();
    }
    public String getToken() {
        return m_handler.getPush().getToken();
    }

    @Override
    public Context getContext() {
        return null;
    }

    public void initSDK(String jsonArg){
        // The JSON argument travels inside the runnable as m_jsonArg, and the handler's initSDK
        // runs on the main thread.
        runOnMainThread(new ThreadRunnable(this, jsonArg) {
            @Override
            public void run() {
                if(null == m_handler){
                    Log.e("initSDK 1111", "null == m_handler");
                }
                m_handler.initSDK(m_jsonArg);
            }
        });
    }

    /**
     * Inner, not static, so run() implementations can reach the enclosing instance's m_handler.
     */
    abstract class ThreadRunnable implements Runnable {
        protected Object m_callbackObj;
        protected String m_jsonArg;
        ThreadRunnable(Object obj, String str) {
            m_callbackObj = obj;
            m_jsonArg = str;
        }
    }
}
