/*
 * Abstract base for an SDK account provider: it holds the Context it was built with and the
 * delegate that ASynPassport.initSDK injects, through which subclasses report results. Subclasses
 * must implement login, initSDK, enterPlatform, appUpdate and the validation callback, while
 * logout and others have default bodies.
 */
package com.privelix.passport;

import android.content.Context;

import com.privelix.delegate.IPassportDelegate;
import com.privelix.http.ValidationCallback;

public abstract class IWYDAccount implements ValidationCallback {
	protected Context context;

	public IWYDAccount(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	private IPassportDelegate delegate;
	
	public IPassportDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IPassportDelegate iDelegate){
		delegate = iDelegate;
	}
	
	/**
	 * Result strings placed under the "return" key of result JSON; WYDAccount_KR sends
	 * LOGIN_SUCCESS for both login and logout.
	 */
	public static final String LOGIN_FAILD = "faild";
	public static final String LOGIN_SUCCESS = "success";
	public static final String LOGIN_CANCEL = "cancel";
	
	public abstract void ValidationResultCallback(String strArg);

	public abstract void appUpdate(String strArg);

	public abstract void initSDK(String strArg);

	public abstract boolean login(String strArg);
	
	public boolean logout(String strArg){
		return false;
	};

	public abstract void enterPlatform(String strArg);

	public void others(String strArg){
		
	}
}
