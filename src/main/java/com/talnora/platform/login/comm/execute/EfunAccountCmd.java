package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the sign-in service: its parameters are POSTed as a form to the preferred URL
 * with the action (login, register, changePwd, forgetPwd, thirdLogin, thirdBind) appended, and to
 * the spare one when that fails. The URLs start as the string resources efunLoginPreferredUrl and
 * efunLoginSpareUrl; the game's SetCommon hook may replace them. The answer becomes the
 * LoginParameters, or null when no URL answered.
 */
public class EfunAccountCmd extends EfunBaseCmd {

	private final String action;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private LoginParameters parameters;

	public EfunAccountCmd(Context context, String action) {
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
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		response = send(getPreferredUrl(), form.toString());
		if (response == null) {
			response = send(getSparedUrl(), form.toString());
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

	private String send(String url, String form) {
		if (EfunStringUtil.isEmpty(url)) {
			return null;
		}
		return request(url + (url.endsWith("/") ? "" : "/") + action, form);
	}

	public LoginParameters getLoginParameters() {
		return parameters;
	}
}
