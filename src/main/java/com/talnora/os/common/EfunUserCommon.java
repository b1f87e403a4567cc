/*
 * Supplies the base class's callbacks for login, password change, password recovery, registration,
 * third-party login and third-party binding. Each success callback shows the message carried in
 * the returned parameters as a short toast, except the Mac bind success, which does nothing. Each
 * error callback shows the error text as a toast, and all but the Mac bind error also log the
 * error code and text under the "efun" tag. Each SetCommon hook gives the command the login
 * preferred and spare URLs from the dynamic URL bean, if both are present.
 */
package com.talnora.os.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talnora.core.beans.UrlBean;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.krui.common.EfunBaseCommon;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunBaseCmd;

/**
 * 用于自定义登陆详细信息
 * 
 */
public class EfunUserCommon extends EfunBaseCommon {
	@Override
	protected void efunLoginSuccess(Context context, LoginParameters parameters) {
		// The toast shows the server-supplied message unchanged, so its wording and language come
		// from the response.
		Toast.makeText(context, parameters.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void efunLoginError(Context context, String errorCode,
			String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		// Both the code and the text are logged, because the toast above shows only the text.
		Log.i("efun", "登录失败:" + errorCode + ":" + errorMsg);
	}

	@Override
	protected void efunLoginSetCommon(Context context, EfunBaseCmd command) {
		// Delegates to the shared helper, so the login command follows the same URL rule as the
		// other flows.
		this.setEfunCommand(context, command);
	}

	/**
	 * Copies the two login URLs only as a pair. Both must be non-null and non-empty, or neither is
	 * set and the command keeps the URLs it already had. For example, a bean with preferred "a"
	 * and spare "" fails the check and only the failure log is written. An exception raised inside
	 * the try is logged and swallowed, so the callers continue with the command's existing URLs.
	 */
	private static void setEfunCommand(Context ctx, EfunBaseCmd command){
		UrlBean urlBean = EfunDynamicUrl.getUrlBean(ctx);
		try {
			if (urlBean != null
					&& urlBean.getEfunLoginPreferredUrl() != null
					&& !urlBean.getEfunLoginPreferredUrl().equals("")
					&& urlBean.getEfunLoginSpareUrl() != null
					&& !urlBean.getEfunLoginSpareUrl().equals("")) {
				// Both setters run only after the whole condition passed, so preferred and spare
				// always come from the same bean.
				command.setPreferredUrl(urlBean.getEfunLoginPreferredUrl());
				command.setSparedUrl(urlBean.getEfunLoginSpareUrl());
				Log.i("efun", "登录相关部分获取动态域名成功!");
			} else {
				Log.i("efun", "登录相关部分获取动态域名失败!");
			}
		}catch (Exception e){
			// Only e.toString() is logged, not the stack trace.
			Log.i("efun", "登录相关部分获取动态域名出现Exception:"+e.toString());
		}
	}
	/**
	 * 修改密码成功返回
	 * 
	 * @param context
	 * @param parameters
	 */
	@Override
	protected void efunChangePwdSuccess(Context context, LoginParameters parameters) {
		Toast.makeText(context, parameters.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void efunChangePwdSetCommon(Context context, EfunBaseCmd command) {
		// Password change uses the same login URL pair as login.
		this.setEfunCommand(context,command);
	}

	@Override
	protected void efunChangePwdError(Context context, String errorCode,
			String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		Log.i("efun", "修改密码失败:" + errorCode + ":" + errorMsg);
	}

	@Override
	protected void efunForgetPwdSuccess(Context context, LoginParameters parameters) {
		Toast.makeText(context, parameters.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void efunForgetPwdSetCommon(Context context, EfunBaseCmd cmd) {
		// Password recovery also takes its URLs from the login pair.
		this.setEfunCommand(context,cmd);
	}

	@Override
	protected void efunForgetPwdError(Context context, String errorCode,
			String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		Log.i("efun", "找回密码失败:" + errorCode + ":" + errorMsg);
	}

	@Override
	protected void efunRegisterSuccess(Context context,
			LoginParameters parameters) {
		Toast.makeText(context, parameters.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void efunRegisterError(Context context, String errorCode,
			String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		Log.i("efun", "注册失败:" + errorCode + ":" + errorMsg);
	}

	@Override
	protected void efunRegisterSetCommon(Context context, EfunBaseCmd command) {
		// Registration shares the login URL pair.
		this.setEfunCommand(context,command);
	}

	@Override
	protected void efunThirdLoginSuccess(Context context, LoginParameters parameters) {
		Toast.makeText(context, parameters.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void efunThirdLoginError(Context context, String errorCode,
			String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		Log.i("efun", "第三方登录失败:" + errorCode + ":" + errorMsg);
	}

	@Override
	protected void efunThirdLoginSetCommon(Context context, EfunBaseCmd command) {
		// Third-party login uses the same URL rule as the other flows.
		this.setEfunCommand(context,command);
	}

	@Override
	protected void efunThirdBindSuccess(Context context, LoginParameters parameters) {
		Toast.makeText(context, parameters.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void efunThirdBindError(Context context, String errorCode,
			String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		Log.i("efun", "绑定失败:" + errorCode + ":" + errorMsg);
	}

	@Override
	protected void efunThirdBindSetCommon(Context context, EfunBaseCmd command) {
		// Binding goes through the shared helper, unlike the Mac bind hook below.
		this.setEfunCommand(context,command);
	}

	/**
	 * An empty body: a successful Mac bind shows no toast and writes no log.
	 */
	@Override
	protected void efunThirdBindSuccessMac(Context context, LoginParameters parameters) {
	}

	@Override
	protected void efunThirdBindErrorMac(Context context, String errorCode,
			String errorMsg) {
		// Unlike the other error handlers, this one shows only the text and logs nothing, so the
		// error code is not recorded.
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void efunThirdBindMacSetCommon(Context ctx,EfunBaseCmd cmd){
		UrlBean urlBean = EfunDynamicUrl.getUrlBean(ctx);
		try {
			// This is the same all-or-nothing rule as setEfunCommand; keep the two in step.
			if (urlBean != null
					&& urlBean.getEfunLoginPreferredUrl() != null
					&& !urlBean.getEfunLoginPreferredUrl().equals("")
					&& urlBean.getEfunLoginSpareUrl() != null
					&& !urlBean.getEfunLoginSpareUrl().equals("")) {
				cmd.setPreferredUrl(urlBean.getEfunLoginPreferredUrl());
				cmd.setSparedUrl(urlBean.getEfunLoginSpareUrl());
				Log.i("efun", "登录相关部分获取动态域名成功!");
			} else {
				Log.i("efun", "登录相关部分获取动态域名失败!");
			}
		}catch (Exception e){
			// The log messages match the helper's, so entries from this hook look the same as
			// those from the other flows.
			Log.i("efun", "登录相关部分获取动态域名出现Exception:"+e.toString());
		}
	}
}
