package com.talnora.platform.login.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.bean.SwitchKRplatformBean;
import com.talnora.platform.login.comm.bean.SwitchParameters;
import com.talnora.platform.login.comm.callback.OnEfunSwitchCallBack;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The platform's switches (service, cafe, social), kept in the preferences file "efun.switch".
 */
public class EfunSwitchHelper {

	static final String SWITCH_FILE = "efun.switch";

	/**
	 * Drops the switches kept from an earlier run, so that the next request fetches them anew.
	 */
	public static void cleanUnifySwitch(Context context) {
		context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Fetches the switches named by typeNames (comma-separated) from the switch service of the
	 * game domain, the preferred one and then the spare one, off the UI thread, and keeps them.
	 * The callback gets them on the main thread; when none could be had its parameters hold no
	 * switch.
	 */
	public static void switchInitByTypeNames(final Context context, final String typeNames,
			final OnEfunSwitchCallBack callBack) {
		final SharedPreferences kept = context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE);
		EfunCommand command = new EfunCommand() {
			@Override
			public void execute() throws Exception {
				response = kept.getString(typeNames, null);
				if (response == null) {
					response = fetch(context, typeNames);
					if (response != null) {
						kept.edit().putString(typeNames, response).commit();
					}
				}
			}
		};
		command.setCommandCallBack(new EfunCommandCallBack() {
			@Override
			public void cmdCallBack(EfunCommand command) {
				if (callBack != null) {
					callBack.switchCallBack(parse(command.getResponse()));
				}
			}
		});
		command.asyncExecute();
	}

	/** The game domains of the settings, preferred and spare. */
	public static String[] gameDomains(Context context) {
		return new String[] { EfunResourceUtil.findStringByName(context, "efunGamePreferredDomainUrl"),
				EfunResourceUtil.findStringByName(context, "efunGameSpareDomainUrl") };
	}

	private static String fetch(Context context, String typeNames) throws IOException {
		String query = "switch?gameCode=" + URLEncoder.encode(EfunResourceUtil.findStringByName(context, "efunGameCode"), "UTF-8")
				+ "&language=" + URLEncoder.encode(EfunResourceUtil.findStringByName(context, "efunLanguage"), "UTF-8")
				+ "&typeNames=" + URLEncoder.encode(typeNames, "UTF-8");
		for (String domain : gameDomains(context)) {
			if (EfunStringUtil.isEmpty(domain)) {
				continue;
			}
			String answer = EfunCommand.request(domain + query, null);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

	/** The switches of a service answer; a missing or broken answer gives none. */
	private static SwitchParameters parse(String json) {
		SwitchParameters parameters = new SwitchParameters();
		try {
			JSONObject service = new JSONObject(json).optJSONObject("service");
			if (service != null) {
				parameters.setSwitchServiceBean(new SwitchKRplatformBean(service));
			}
		} catch (Exception e) {
			Log.w("efun", "no switches: " + e.getMessage());
		}
		return parameters;
	}
}
