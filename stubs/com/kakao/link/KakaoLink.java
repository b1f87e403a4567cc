package com.kakao.link;

import android.content.Context;

import standin.Recorder;

/**
 * Stand-in for the KakaoTalk link-share SDK (KakaoTalk is not reached): it records the message,
 * image URL and download text that it is asked to send, and calls back success at once.
 */
public class KakaoLink {

	public interface Callback {
		void onSuccess();

		void onFailure(String error);
	}

	public static void send(Context context, String message, String imageUrl, String downloadText, Callback callback) {
		Recorder.record("KakaoLink", "send message=" + message + " image=" + imageUrl + " download=" + downloadText);
		callback.onSuccess();
	}
}
