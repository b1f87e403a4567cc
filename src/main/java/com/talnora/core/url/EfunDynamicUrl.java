package com.talnora.core.url;

import android.content.Context;

import com.talnora.core.beans.UrlBean;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunStringUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The platform's service domains. initDynamicUrl fetches them for the game code from the dynamic
 * URL, the preferred one and then the spare one, off the UI thread, and keeps the login URLs that
 * the answer names for getUrlBean; until an answer has come, getUrlBean gives null.
 */
public class EfunDynamicUrl {

	private static volatile UrlBean urlBean;

	public static UrlBean getUrlBean(Context context) {
		return urlBean;
	}

	public static void initDynamicUrl(final Context context, final String gameCode, final String preUrl,
			final String spaUrl, EfunCommandCallBack callBack) {
		EfunCommand command = new EfunCommand() {
			@Override
			public void execute() throws Exception {
				for (String url : new String[] { preUrl, spaUrl }) {
					if (EfunStringUtil.isEmpty(url)) {
						continue;
					}
					response = request(url + "?gameCode=" + URLEncoder.encode(gameCode, "UTF-8"), null);
					if (response != null) {
						EfunLogUtil.logI("efun", "dynamic domains for " + gameCode + " from " + url + ": " + response);
						JSONObject json = new JSONObject(response);
						UrlBean bean = new UrlBean();
						bean.setEfunLoginPreferredUrl(json.optString("efunLoginPreferredUrl"));
						bean.setEfunLoginSpareUrl(json.optString("efunLoginSpareUrl"));
						urlBean = bean;
						return;
					}
				}
			}
		};
		command.setCommandCallBack(callBack);
		command.asyncExecute();
	}
}
