/*
 * Builds a form-urlencoded body from name-value pairs, sends it as a single POST, and reads the
 * whole reply as UTF-8. Non-2xx statuses and any exception are logged and end in an empty string.
 */
package com.privelix.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking form POST for RunRequestThread: the pairs go url-encoded in the body, a repeated name
 * kept as often as it is given. The reply body comes back, or "" on any failure.
 */
public class HTTPRequest {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 5000;

	public String postData(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				// A null value is sent as an empty one, so the pair (k, null) becomes "k=".
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is fully built before this point, so its exact length can be declared and
			// the request is not chunked.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Integer division groups the statuses: 204 / 100 is 2 and passes, while 302 / 100 is
			// 3 and fails.
			if (conn.getResponseCode() / 100 != 2) {
				Log.e("HTTPRequest", "postData " + url + ": HTTP " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1)
				reply.write(buf, 0, len);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e("HTTPRequest", "postData " + url + ": " + e);
			return "";
		} finally {
			// Runs on every path, including the early returns.
			if (conn != null)
				conn.disconnect();
		}
	}
}
