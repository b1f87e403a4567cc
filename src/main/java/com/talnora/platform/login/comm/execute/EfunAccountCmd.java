package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import signin.SignInService;

/**
 * One request to the sign-in service: the action (login, register, changePwd, forgetPwd,
 * thirdLogin, thirdBind) is appended to the preferred URL, and to the spare one when that fails.
 * The URLs start as the string resources efunLoginPreferredUrl and efunLoginSpareUrl; the game's
 * SetCommon hook may replace them. The answer becomes the LoginParameters, or null when no URL
 * answered.
 */
public class EfunAccountCmd extends EfunBaseCmd {

	private final Context context;
	private final String action;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private LoginParameters parameters;

	public EfunAccountCmd(Context context, String action) {
		this.context = context.getApplicationContext();
		this.action = action;
		setPreferredUrl(EfunResourceUtil.findStringByName(context, "efunLoginPreferredUrl"));
		setSparedUrl(EfunResourceUtil.findStringByName(context, "efunLoginSpareUrl"));
	}

	public EfunAccountCmd put(String key, String value) {
		params.put(key, value);
		return this;
	}

	@Override
	public void execute() throws Exception {
		response = send(getPreferredUrl());
		if (response == null) {
			response = send(getSparedUrl());
		}
		if (response != null) {
			JSONObject json = new JSONObject(response);
			LoginParameters p = new LoginParameters();
			p.setCode(json.optString("code"));
			p.setMessage(json.optString("message"));
			if (json.has("userid")) {
				p.setUserId(json.getLong("userid"));
			}
			p.setSign(json.optString("sign"));
			p.setTimestamp(json.optLong("timestamp"));
			parameters = p;
		}
	}

	private String send(String url) {
		if (EfunStringUtil.isEmpty(url)) {
			return null;
		}
		try {
			return SignInService.request(context, url + (url.endsWith("/") ? "" : "/") + action, params);
		} catch (RuntimeException e) {
			EfunLogUtil.logE("efun", action + " at " + url + " failed: " + e.getMessage());
			return null;
		}
	}

	public LoginParameters getLoginParameters() {
		return parameters;
	}
}
