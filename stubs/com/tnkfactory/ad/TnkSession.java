package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

import standin.Recorder;

/**
 * Stand-in for the TNK ad SDK (not served by a registry): it records what it is asked; the
 * offer-wall popup loads, shows and is closed at once, and the listener hears each step.
 */
public class TnkSession {

	public static void enableLogging(boolean enable) {
		Recorder.record("TnkSession", "enableLogging " + enable);
	}

	public static void setUserName(Context context, String userName) {
		Recorder.record("TnkSession", "setUserName " + userName);
	}

	public static void popupAdList(Activity activity, String title, TnkAdListener listener) {
		Recorder.record("TnkSession", "popupAdList " + title);
		listener.onLoad();
		listener.onShow();
		listener.onClose(0);
	}
}
