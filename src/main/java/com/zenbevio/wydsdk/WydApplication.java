package com.zenbevio.wydsdk;

import android.app.Application;
import android.util.Log;

import com.privelix.application.delegate.AppLifecycleManager;

import java.io.IOException;

/**
 * The app's Application: loads the delegates named in assets/lifecycle.properties and gives them
 * the application-level onCreate. The game activity later calls onActivityCreate and onOthers.
 */
public class WydApplication extends Application {

	static final String tag = "WydApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			AppLifecycleManager.Instance().initDelegateConfigs(this);
		} catch (IOException e) {
			Log.e(tag, "lifecycle.properties", e);
		}
		AppLifecycleManager.Instance().onCreate();
	}
}
