package com.talnora.google;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import standin.Recorder;

/**
 * Stand-in for the platform's Google module (Firebase Cloud Messaging is not reached). It issues
 * a device token and keeps topic subscriptions on the device, in the preferences file "efun.fcm".
 * The status of a topic is 0 when it was never set, 1 when subscribed and 2 when unsubscribed; a
 * null topic is the app's default topic (the push notice). deliver plays the push service: a run
 * gives it a message for a topic, or for the device's token, and a subscribed device hears it.
 */
public class EfunGoogleProxy {

	public static class EfunFcmHelper {

		public interface OnMessageListener {
			void onMessage(String message);
		}

		static final String DEFAULT_TOPIC = "default";
		private static final String TOKEN = "token";

		private static OnMessageListener listener;

		public static void subscribeToTopic(Context context) {
			subscribeToTopic(context, DEFAULT_TOPIC);
		}

		public static void unsubscribeToTopic(Context context) {
			unsubscribeToTopic(context, DEFAULT_TOPIC);
		}

		public static void subscribeToTopic(Context context, String topic) {
			setStatus(context, topic, 1);
		}

		public static void unsubscribeToTopic(Context context, String topic) {
			setStatus(context, topic, 2);
		}

		public static int getSubscribeStatus(Context context, String topic) {
			return prefs(context).getInt(topic == null ? DEFAULT_TOPIC : topic, 0);
		}

		/** The device token, issued on first use and kept until deleteToken. */
		public static synchronized String getToken(Context context) {
			String token = prefs(context).getString(TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				prefs(context).edit().putString(TOKEN, token).commit();
				Recorder.record("EfunFcmHelper", "token issued " + token);
			}
			return token;
		}

		public static synchronized void deleteToken(Context context) {
			Recorder.record("EfunFcmHelper", "token deleted");
			prefs(context).edit().remove(TOKEN).commit();
		}

		public static void setOnMessageListener(OnMessageListener messageListener) {
			listener = messageListener;
		}

		/** Sends message to a topic or to a token; the device hears it if it is addressed. */
		public static void deliver(Context context, String to, String message) {
			boolean addressed = to.equals(prefs(context).getString(TOKEN, null))
					|| getSubscribeStatus(context, to) == 1;
			Recorder.record("EfunFcmHelper", "deliver to " + to + (addressed ? "" : " (not addressed)") + ": " + message);
			if (addressed && listener != null) {
				listener.onMessage(message);
			}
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
