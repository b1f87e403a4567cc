/*
 * Turns a deep link into a JSON message of the form {"gid": ...} for Unity. onCreate reads the
 * current activity's intent, and onNewIntent reads the intent passed to it. Both store the text in
 * a shared static field and also send it at once to PlayTogetherMessageReceive. getSchemeParams
 * lets Unity pull the value later and clears it.
 */
package com.fendedor.scheme;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeURL {

	private static final String TAG = "SchemeURL";
	/**
	 * Null until a link with scheme, host and gid arrives; after it is read it becomes the empty
	 * string.
	 */
	private static String schemeParams;

	public static void onCreate() {
		Log.d(TAG, "onCreate");
		Intent intent = UnityPlayer.currentActivity.getIntent();
		if (intent != null) {
			Uri url = intent.getData();
			if (url != null) {
				Log.e(TAG, "url: " + url);

				String scheme = url.getScheme();
				Log.e(TAG, "scheme: " + scheme);

				String host = url.getHost();
				Log.e(TAG, "host: " + host);

				String gid = url.getQueryParameter("gid");
				Log.e(TAG, "gid: " + gid);

				if (scheme == null || host == null || gid == null) {
					return;
				}

				JSONObject js = new JSONObject();
				try {
					js.put("gid", gid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				schemeParams = js.toString();
				sendMessage(schemeParams);
			}
		}
	}

	public static void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		if (intent != null) {
			Uri url = intent.getData();
			if (url != null) {
				Log.e(TAG, "url: " + url);

				String scheme = url.getScheme();
				Log.e(TAG, "scheme: " + scheme);

				String host = url.getHost();
				Log.e(TAG, "host: " + host);

				String gid = url.getQueryParameter("gid");
				Log.e(TAG, "gid: " + gid);

				// Same check as in onCreate, applied to the newly delivered intent.
				if (scheme == null || host == null || gid == null) {
					return;
				}

				JSONObject js = new JSONObject();
				try {
					js.put("gid", gid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				schemeParams = js.toString();
				sendMessage(schemeParams);
			}
		}
	}

	public static void sendMessage(String msg) {
		UnityPlayer.UnitySendMessage("UnityPlayerMessgeReceiver", "PlayTogetherMessageReceive", msg);
	}

	public static String getSchemeParams() {
		// Read once and then reset, so a second call returns "" until a new link is stored.
		String str = schemeParams;
		schemeParams = "";
		return str;
	}
}
