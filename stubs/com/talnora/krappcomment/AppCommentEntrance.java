package com.talnora.krappcomment;

import android.app.Activity;

import com.talnora.krappcomment.callback.OnAppCommentCallback;

import standin.Recorder;

/**
 * Stand-in for the platform's store-rating prompt (the store is not reached): it records what it
 * is asked; the prompt is closed at once without a rating, which the callback hears.
 */
public class AppCommentEntrance {

	private static final AppCommentEntrance instance = new AppCommentEntrance();

	public static AppCommentEntrance getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		Recorder.record("AppComment", "init");
	}

	public void startAppComment(Activity activity, OnAppCommentCallback callback) {
		Recorder.record("AppComment", "startAppComment");
		callback.onClose(false);
	}

	public void clearCommentStatus(Activity activity) {
		Recorder.record("AppComment", "clearCommentStatus");
	}
}
