package com.talnora.core.url;

import android.content.Context;

import com.talnora.core.beans.UrlBean;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;

/**
 * The platform's service domains. initDynamicUrl gathers them from the string resources that name
 * them (efunLoginPreferredUrl, efunLoginSpareUrl) off the UI thread and keeps them for
 * getUrlBean; until it has run, getUrlBean gives null.
 */
public class EfunDynamicUrl {

	private static volatile UrlBean urlBean;

	public static UrlBean getUrlBean(Context context) {
		return urlBean;
	}

	public static void initDynamicUrl(final Context context, final String gameCode, final String preUrl,
			final String spaUrl, EfunCommandCallBack callBack) {
		final Context app = context.getApplicationContext();
		EfunCommand command = new EfunCommand() {
			@Override
			public void execute() {
				EfunLogUtil.logI("efun", "dynamic domains for " + gameCode + " (" + preUrl + ", " + spaUrl + ")");
				UrlBean bean = new UrlBean();
				bean.setEfunLoginPreferredUrl(EfunResourceUtil.findStringByName(app, "efunLoginPreferredUrl"));
				bean.setEfunLoginSpareUrl(EfunResourceUtil.findStringByName(app, "efunLoginSpareUrl"));
				urlBean = bean;
				response = bean.getEfunLoginPreferredUrl();
			}
		};
		command.setCommandCallBack(callBack);
		command.asyncExecute();
	}
}
