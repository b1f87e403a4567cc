/*
 * Abstract bridge between a native object, addressed by cppObjAddr, and an SDK-specific account
 * and purchase pair. The constructor binds a PassportDelegate to that address and passes
 * runOnMainThread a runnable that calls the subclass's init(). That init() is expected to call
 * initSDK(PPHandler), which stores the handler, makes this the current passport and gives the
 * delegate to the handler's account and purchase objects. After that, each request method posts
 * its string argument to the handler as a Message with its own what code. setLoginUin keeps UID
 * and isLogon in step.
 */
package com.privelix.passport;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.privelix.delegate.IPassportDelegate;
import com.privelix.delegate.PassportDelegate;
import com.privelix.handler.PPHandler;

import wyd.adapter.WydExtenderBase;
import wyd.thirdparty.IWydPassport;

public abstract class ASynPassport extends IWydPassport {

	/**
	 * Process-wide current passport, set by initSDK(PPHandler) or setCurrentPasspor; the account
	 * code reads it through getCurrentPasspor to report login and logout, so it is null until one
	 * of those has run.
	 */
	private static ASynPassport shareASynPassport = null;

	private static Activity mainActivity;

	/**
	 * Shared by every request method; each one overwrites it with a fresh Message.obtain() before
	 * sending.
	 */
	private Message message;

	private PPHandler m_handler;

	private String UID = "";

	private boolean isLogon = false;

	private IPassportDelegate delegate;

	public ASynPassport(long cppObjAddr) {
		super(cppObjAddr);
		PassportDelegate pdelegate = new PassportDelegate();
		pdelegate.setDelegate(cppObjAddr);
		pdelegate.setCallbackObject(this);
		delegate = pdelegate;
		
		// The empty string is stored in the runnable's m_jsonArg, but this run() reads neither
		// field and only calls init().
		this.runOnMainThread(new PassportInitMainThreadRunnable(this, "") {
			public void run() {
				ASynPassport.this.init();
			}
		});
	}

	public static ASynPassport getCurrentPasspor() {
		return shareASynPassport;
	}

	public static void setCurrentPasspor(ASynPassport pp) {
		shareASynPassport = pp;

	}

	public void initSDK(PPHandler handler) {
		Log.e("ASynPassport", "initSDK");
		m_handler = handler;
		shareASynPassport = this;

		// Account and purchase get the same delegate instance, so both report through one object
		// bound to the native address unless setDelegate replaced it first.
		m_handler.getAccount().setDelegate(this.getDelegate());
		m_handler.getPurchase().setDelegate(this.getDelegate());

	}

	public static Activity getMainActivity() {
		// Re-read from WydExtenderBase on every call, so the static field only holds the most
		// recent result.
		mainActivity = WydExtenderBase.getActivity();
		return mainActivity;
	}

	public IPassportDelegate getDelegate(){
		return delegate;
	}

	public void setDelegate(IPassportDelegate ipd){
		delegate = ipd;
	}
	
	public void appVersionUpdate(String version) {
		
	}

	public void isLogin(String version) {
		
	};

	/**
	 * Request codes posted to m_handler: login 0, logout 1, enterPlatform 9, appUpdate 10,
	 * startPurchase 11, accountOthers 12, purchaseOthers 13. m_handler is null until
	 * initSDK(PPHandler) has run.
	 */
	public void login(String strArg) {
		Log.e("mhander", m_handler.toString());
		Log.e("JF", "ASynLogon");
		message = Message.obtain();
		message.obj = strArg;
		message.what = 0;
		m_handler.sendMessage(message);
	}

	public void logout(String strArg) {
		Log.e("JF", "ASynLogout");
		message = Message.obtain();
		message.obj = strArg;
		message.what = 1;
		m_handler.sendMessage(message);
	}

	public abstract void init();

	public void enterPlatform(String strArg) {
		Log.e("JF", "ASynEnterPlatform");
		message = Message.obtain();
		message.obj = strArg;
		message.what = 9;
		m_handler.sendMessage(message);

	}

	public void appUpdate(String strArg) {
		Log.e("JF", "ASynAppUpdate");
		message = Message.obtain();
		message.obj = strArg;
		message.what = 10;
		m_handler.sendMessage(message);

	}

	public void startPurchase(String strArg) {
		Log.e("JF", "ASynStartPurchase");
		message = Message.obtain();
		message.obj = strArg;
		message.what = 11;
		m_handler.sendMessage(message);

	}

	public String getVersion() {
		
		return null;
	};

	public String getLoginUin() {
		
		return UID;
	}

	public boolean isLogon() {
		
		return isLogon;
	}

	public void accountOthers(String params) {
		Log.e("JF", "ASynStartPurchase");
		message = Message.obtain();
		message.obj = params;
		message.what = 12;
		m_handler.sendMessage(message);
	}

	public void purchaseOthers(String params) {
		Log.e("JF", "ASynStartPurchase");
		message = Message.obtain();
		message.obj = params;
		message.what = 13;
		m_handler.sendMessage(message);
	}

	public void others(String strArg) {

	}

	@Override
	public void initSDK(String strArg) {
		// strArg reaches the handler's initSDK through the runnable's m_args field.
		this.runOnMainThread(new WydMainRunnable(strArg) {

			@Override
			public void run() {
				if (m_handler == null)
					Log.e("initSDK", "null == m_handler");
				m_handler.initSDK(m_args);
			}

		});
	}

	/**
	 * A login sets the user's id, a logout sets ""; isLogon() follows it.
	 */
	@Override
	public void setLoginUin(String strArg) {
		UID = strArg;
		// Null and the empty string both count as logged out; any non-empty id counts as logged
		// in.
		isLogon = strArg != null && strArg.length() > 0;
	}
	
	/**
	 * Runnable that carries one string, which run() reads as m_args.
	 */
	abstract class WydMainRunnable implements Runnable
    {
        public String m_args;

        WydMainRunnable(String args)
        {
            m_args = args;
        }
    };

    
    abstract class PassportInitMainThreadRunnable implements Runnable {
    	protected Object m_callbackObj;
    	protected String m_jsonArg;
    	
    	PassportInitMainThreadRunnable(Object obj, String args) {
    		m_callbackObj = obj;
    		m_jsonArg = args;
    	}
    }
    
}
