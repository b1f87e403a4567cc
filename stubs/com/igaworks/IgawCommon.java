package com.igaworks;

import android.app.Activity;
import android.app.Application;

import standin.Recorder;

/**
 * Stand-in for the IGAWorks session SDK (not served by a registry): it records what it is asked.
 */
public class IgawCommon {

	public static void startSession(Activity activity) {
		Recorder.record("IgawCommon", "startSession " + activity.getClass().getSimpleName());
	}

	public static void endSession() {
		Recorder.record("IgawCommon", "endSession");
	}

	public static void autoSessionTracking(Application application) {
		Recorder.record("IgawCommon", "autoSessionTracking");
	}

	public static void registerReferrer(Activity activity) {
		Recorder.record("IgawCommon", "registerReferrer " + activity.getIntent());
	}
}
