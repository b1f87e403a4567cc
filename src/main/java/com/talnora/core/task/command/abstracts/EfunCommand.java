package com.talnora.core.task.command.abstracts;

import android.os.Handler;
import android.os.Looper;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.tools.EfunLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request of the SDK. asyncExecute runs execute() off the UI thread and then hands the
 * command to its callback on the main thread; a failure is logged and still called back, with the
 * response left as execute() set it.
 */
public abstract class EfunCommand {

	private EfunCommandCallBack commandCallBack;

	protected String response;

	public abstract void execute() throws Exception;

	public String getResponse() {
		return response;
	}

	public void setCommandCallBack(EfunCommandCallBack commandCallBack) {
		this.commandCallBack = commandCallBack;
	}

	public void asyncExecute() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					execute();
				} catch (Exception e) {
					EfunLogUtil.logE("efun", getClass().getSimpleName() + " failed: " + e.getMessage());
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (commandCallBack != null) {
							commandCallBack.cmdCallBack(EfunCommand.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The body of url's answer: a POST of form (URL-encoded) when form is not null, else a GET. A
	 * failed connection or a status other than 200 is logged and gives null.
	 */
	public static String request(String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			EfunLogUtil.logE("efun", url + " failed: " + e);
			return null;
		}
	}
}
