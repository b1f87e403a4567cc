package com.privelix.push.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.privelix.delegate.IPushDelegate;
import com.privelix.push.IWYDPush;
import com.talnora.google.EfunGoogleProxy;

/**
 * Push over the platform's FCM helper: register issues the device token, a tag is a topic, and a
 * message that arrives is handed on as onTextMessage. Every result goes to the delegate.
 */
public class WYDPush_KR implements IWYDPush {

	private final Context context;
	private IPushDelegate delegate;

	public WYDPush_KR(Context context) {
		this.context = context;
	}

	@Override
	public void initSDK(String arg) {
		Log.i("wydpush", "initSDK " + arg);
		EfunGoogleProxy.EfunFcmHelper.setOnMessageListener(new EfunGoogleProxy.EfunFcmHelper.OnMessageListener() {
			@Override
			public void onMessage(String message) {
				if (delegate != null) {
					delegate.onTextMessage(message);
				}
			}
		});
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public IPushDelegate getPushDelegate() {
		return delegate;
	}

	@Override
	public void setPushDelegate(IPushDelegate d) {
		delegate = d;
	}

	@Override
	public void register(String params) {
		delegate.onRegisterResult(EfunGoogleProxy.EfunFcmHelper.getToken(context));
	}

	/** Drops the device token; the result names the token that was dropped. */
	@Override
	public void unregister(String params) {
		String token = EfunGoogleProxy.EfunFcmHelper.getToken(context);
		EfunGoogleProxy.EfunFcmHelper.deleteToken(context);
		delegate.onUnregisterResult(token);
	}

	@Override
	public void setTag(String params) {
		EfunGoogleProxy.EfunFcmHelper.subscribeToTopic(context, params);
		delegate.onSetTagResult(params);
	}

	@Override
	public void deleteTag(String params) {
		EfunGoogleProxy.EfunFcmHelper.unsubscribeToTopic(context, params);
		delegate.onDeleteTagResult(params);
	}

	/** This channel has no extension calls; one is logged and answered with nothing. */
	@Override
	public void others(String params) {
		Log.w("wydpush", "others not supported: " + params);
	}

	/** The app's version name. */
	@Override
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The device token, issued on first use. */
	@Override
	public String getToken() {
		return EfunGoogleProxy.EfunFcmHelper.getToken(context);
	}
}
