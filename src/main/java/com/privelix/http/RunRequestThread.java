/*
 * A background thread that verifies with a server in two phases and reports one string result
 * through ValidationCallback; setData must be called before start. run first posts channelid and
 * two data fields, uid and then needToVerify, and reads serialno from the JSON reply. It then
 * polls the same URL with channelid and serialno every 2 seconds, up to ten times, until a reply
 * has state 1, and it sends that reply's message. An empty first reply, a missing serialno, or ten
 * polls without state 1 send the matching ERROR_ constant instead. Results pass through a Handler
 * made in the instance initializer, so the callback runs on the looper of the thread that
 * constructed the object.
 */
package com.privelix.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RunRequestThread extends Thread {

	/**
	 * Sent when the first post returns null or an empty string.
	 */
	public final static String ERROR_NOT_VERIFY = "ERROR_NOT_VERIFY";
	/**
	 * Sent when the first reply cannot be parsed or has no non-empty serialno.
	 */
	public final static String ERROR_NOT_TOKEN = "GET_NOT_TOKEN";
	/**
	 * Sent after ten polls pass without a reply whose state is 1.
	 */
	public final static String ERROR_TIME_OUT= "ERROR_TIME_OUT";

	private String needToVerify = "";
	private String uid = "";
	private String url = "";
	private String channelid = "";
	private ValidationCallback callback = null;
	
	private Handler handler;
	{
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				Log.e("ddd", "handleMessage:" + msg);
				// msg.obj is the String given to send, and callback must already be set by setData
				// when a message arrives.
				callback.ValidationResultCallback(String.valueOf(msg.obj));
			}
		};
	}

	private void send(String obj) {
		Log.d("send", "data = " + obj);
		Message msg = new Message();
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public void setData(ValidationCallback callback, String url, String channelid, String uid, String needToVerify) {
		this.callback = callback;
		this.uid = uid;
		this.url = url;
		this.channelid = channelid;

		this.needToVerify = needToVerify;
	}

	@Override
	public void run() {
		String serialNum = "";
		HTTPRequest req = new HTTPRequest();
		List<NameValuePair> sends = new ArrayList<NameValuePair>();
		sends.add(new BasicNameValuePair("channelid", channelid));
		sends.add(new BasicNameValuePair("data", uid));
		// Two pairs share the name data, so the request carries both values under one key in this
		// order.
		sends.add(new BasicNameValuePair("data", needToVerify));
		String postResponseString = req.postData(url, sends);
		Log.e("ddd", url+"?channelid="+channelid+"&data="+uid+"&data="+needToVerify+"||get serialNum:" + postResponseString);
		if (postResponseString == null || postResponseString.length() == 0) {
			send(ERROR_NOT_VERIFY);
		} else {
			try {
				// A parse failure or missing key is only logged and leaves serialNum empty, which
				// leads to ERROR_NOT_TOKEN.
				serialNum = new JSONObject(postResponseString)
						.getString("serialno");
			} catch (JSONException e) {
				Log.e("", "RunRequestThread:" + e.getStackTrace());
			}
			if (serialNum == null || serialNum.length() == 0) {
				send(ERROR_NOT_TOKEN);
			} else {

				// The same list is reused for polling, with serialno in place of the two data
				// fields.
				sends.clear();
				sends.add(new BasicNameValuePair("channelid", channelid));
				sends.add(new BasicNameValuePair("serialno", serialNum));
				String openLoginRs = "";
				JSONObject obj = null;
				// Every poll without state 1, a null reply included, advances times; after ten the
				// loop ends.
				int times = 1;
				do {
					openLoginRs = req.postData(url, sends);
					if (openLoginRs != null) {
						Log.e("ddd", "get return " + openLoginRs);
						// Starting at 0 means an unparsable reply or a missing state key counts as
						// not done.
						int state = 0;
						try {
							obj = new JSONObject(openLoginRs);
							state = obj.getInt("state");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (state == 1) {
							try {
								// obj is non-null here because state can only be 1 after a
								// successful parse; if message is missing, the exception is
								// printed and the thread returns without sending anything.
								send(obj.getString("message"));
								Log.d("state == 1", obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return;
						}
					}
					times++;
					try {
						// The sleep follows every unsuccessful poll, the tenth included, so a
						// timeout comes after about 20 seconds plus request time.
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					obj = null;
				} while (times <= 10);
				send(ERROR_TIME_OUT);
				Log.d("times out", "break");
			}
		}
	}

}
