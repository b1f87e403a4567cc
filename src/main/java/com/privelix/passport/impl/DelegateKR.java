/*
 * Forwards host activity lifecycle events to the EfunPlatform singleton, passing the activity that
 * ASynPassport.getMainActivity returns. Passport_KR.init registers one instance as both lifecycle
 * and others delegate with WydDelegateManager. onResume also closes any SDK login or user-center
 * view still open. onFinish, onStart, onStop, onRestart and onOthers do nothing.
 */
package com.privelix.passport.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talnora.os.entrance.EfunPlatform;
import com.privelix.passport.ASynPassport;

import wyd.adapter.IOthersDelegate;
import wyd.adapter.WydDelegateBase;

public class DelegateKR implements WydDelegateBase, IOthersDelegate {
	/**
	 * Static entry that uses the activity it is given rather than getMainActivity; js is not read.
	 */
	public static void activityOnCreate(Bundle savedInstanceState, Activity ac,
			String js) {

		Log.i("wydefun", "DelegateKR activityOnCreate");
		EfunPlatform.getInstance().onCreate(ac, ac.getIntent());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EfunPlatform.getInstance().onActivityResult(
				ASynPassport.getMainActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onCreate() {
		Log.i("wydefun", "DelegateKR onCreate");
		EfunPlatform.getInstance().onCreate(ASynPassport.getMainActivity(),
				ASynPassport.getMainActivity().getIntent());
	}

	@Override
	public void onDestroy() {
		EfunPlatform.getInstance().onDestroy(ASynPassport.getMainActivity());
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("wydefun", "DelegateKR onNewIntent");
		EfunPlatform.getInstance().onNewIntent(ASynPassport.getMainActivity(),
				intent);
	}

	@Override
	public void onPause() {
		Log.i("wydefun", "DelegateKR onPause");
		EfunPlatform.getInstance().onPause(ASynPassport.getMainActivity());
	}

	@Override
	public void onResume() {

		Log.i("wydefun", "DelegateKR onResume");
		EfunPlatform.getInstance().onResume(ASynPassport.getMainActivity());
		// Each listener is null until WYDAccount_KR.GameLogin or UserCenter first runs, hence the
		// null checks.
		if (WYDAccount_KR.loginListener != null) {
			WYDAccount_KR.loginListener.closeSdkView();
		}
		if (null != WYDAccount_KR.userCenterListener) {
			WYDAccount_KR.userCenterListener.closeSdkView();
		}

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onOthers(String jsonArg, Object[] obj) {

	}

}
