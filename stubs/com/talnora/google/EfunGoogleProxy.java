package com.talnora.google;

import android.content.Context;
import android.content.SharedPreferences;

import standin.Recorder;

/**
 * Stand-in for the platform's Google module (Firebase Cloud Messaging is not reached): topic
 * subscriptions are kept on the device in the preferences file "efun.fcm". The status of a topic
 * is 0 when it was never set, 1 when subscribed and 2 when unsubscribed; a null topic is the
 * app's default topic.
 */
public class EfunGoogleProxy {

	public static class EfunFcmHelper {

		static final String DEFAULT_TOPIC = "default";

		public static void subscribeToTopic(Context context) {
			setStatus(context, DEFAULT_TOPIC, 1);
		}

		public static void unsubscribeToTopic(Context context) {
			setStatus(context, DEFAULT_TOPIC, 2);
		}

		public static int getSubscribeStatus(Context context, String topic) {
			return prefs(context).getInt(topic == null ? DEFAULT_TOPIC : topic, 0);
		}

		private static void setStatus(Context context, String topic, int status) {
			Recorder.record("EfunFcmHelper", (status == 1 ? "subscribe " : "unsubscribe ") + topic);
			prefs(context).edit().putInt(topic, status).commit();
		}

		private static SharedPreferences prefs(Context context) {
			return context.getSharedPreferences("efun.fcm", Context.MODE_PRIVATE);
		}
	}
}
