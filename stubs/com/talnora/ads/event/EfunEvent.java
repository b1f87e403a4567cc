package com.talnora.ads.event;

import android.app.Activity;

import standin.Recorder;

/**
 * Stand-in for the platform's event-report SDK (the report service is not rebuilt): it records each
 * event and sends nothing.
 */
public class EfunEvent {

	public static void logEvent(Activity activity, String userId, String event, String level) {
		Recorder.record("EfunEvent", "logEvent user=" + userId + " event=" + event + " level=" + level);
	}
}
