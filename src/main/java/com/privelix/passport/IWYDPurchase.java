/*
 * Abstract base for an SDK purchase provider, holding its Context and the delegate injected by
 * ASynPassport.initSDK; subclasses must implement initSDK and startPurchase.
 */
package com.privelix.passport;

import android.content.Context;

import com.privelix.delegate.IPassportDelegate;

public abstract class IWYDPurchase {
	protected Context context;

	public Context getContext() {
		return context;
	}

	public IWYDPurchase(Context context) {
		this.context = context;
	}

	private IPassportDelegate delegate;
	
	public IPassportDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IPassportDelegate iDelegate){
		delegate = iDelegate;
	}
	
	public abstract void initSDK(String strArg);

	public abstract void startPurchase(String strArg);

	public void others(String strArg){
		
	}
}
