package com.talnora.core.task.command.abstracts;

import android.os.Handler;
import android.os.Looper;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.tools.EfunLogUtil;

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
}
