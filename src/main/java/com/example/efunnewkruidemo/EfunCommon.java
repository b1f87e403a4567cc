/*
 * Handles the account callbacks of EfunBaseCommon: login, register, change password, forgot
 * password, third-party login, third-party bind and Mac bind. Each flow has a setup hook, a
 * success hook and an error hook. Setup hooks leave the command as it is, and all but the Mac one
 * only log under tag "efunLog". Success hooks toast the message from LoginParameters, and error
 * hooks show errMsg. No state is kept between calls; EfunBaseCommon decides when each hook runs.
 */
package com.example.efunnewkruidemo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talnora.krui.common.EfunBaseCommon;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunBaseCmd;

public class EfunCommon extends EfunBaseCommon {
	@Override
	protected void efunLoginSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
		Log.i("efunLog", "登陆设置common");
	}
	@Override
	protected void efunLoginSuccess(Context ctx, LoginParameters loginParameters) {
		Log.i("efunLog", "登陆成功");
		// loginParameters must be non-null, or getMessage throws a NullPointerException before any
		// toast appears.
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void efunLoginError(Context ctx, String errType, String errMsg) {
		// errType is ignored in every error hook, so different kinds of failure look the same to
		// both the log and the user.
		Log.i("efunLog", "登陆失败:" + errMsg);
		Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 注册回调
	 */
	
	@Override
	protected void efunRegisterSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
		Log.i("efunLog", "注册设置Common");
	}

	@Override
	protected void efunRegisterSuccess(Context ctx, LoginParameters loginParameters) {
		Log.i("efunLog", "注册成功");
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void efunRegisterError(Context ctx, String errType, String errMsg) {
		// This log message and the ones in the later error hooks join errMsg directly to the text
		// with no separator.
		Log.i("efunLog", "注册失败" + errMsg);
		Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 修改密码回调
	 */
	@Override
	protected void efunChangePwdSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
		Log.i("efunLog", "修改密码设置Common");
	}
	@Override
	protected void efunChangePwdSuccess(Context ctx, LoginParameters loginParameters) {
		Log.i("efunLog", "修改密码成功");
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void efunChangePwdError(Context ctx, String errType, String errMsg) {
		Log.i("efunLog", "修改密码失败" + errMsg);
		Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 找回密码回调
	 */
	@Override
	protected void efunForgetPwdSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
		Log.i("efunLog", "找回密码设置Comon");
	}
	@Override
	protected void efunForgetPwdSuccess(Context ctx, LoginParameters loginParameters) {
		Log.i("efunLog", "找回密码成功");
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void efunForgetPwdError(Context ctx, String errType, String errMsg) {
		Log.i("efunLog", "找回密码失败" + errMsg);
		Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 第三方登录回调
	 */
	@Override
	protected void efunThirdLoginSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
		Log.i("efunLog", "第三方登录设置Common");
	}
	@Override
	protected void efunThirdLoginSuccess(Context ctx, LoginParameters loginParameters) {
		Log.i("efunLog", "第三方登录成功");
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void efunThirdLoginError(Context ctx, String errType, String errMsg) {
		Log.i("efunLog", "第三方登录失败" + errMsg);
		Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	// 第三方绑定回调
	@Override
	protected void efunThirdBindSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
		Log.i("efunLog", "设置绑定数据");
	}

	@Override
	protected void efunThirdBindSuccess(Context ctx, LoginParameters loginParameters) {
		Log.i("efunLog", "绑定成功");
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void efunThirdBindError(Context ctx, String errType, String errMsg) {
		// Unlike the other error hooks, this log line leaves out errMsg, which reaches only the
		// toast.
		Log.i("efunLog", "绑定失败");
		Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Mac 第三方绑定回调
	 */
	@Override
	protected void efunThirdBindMacSetCommon(Context ctx, EfunBaseCmd mCommonCmd) {
	}
	@Override
	protected void efunThirdBindSuccessMac(Context ctx, LoginParameters loginParameters) {
		// The Mac bind hooks write nothing to the log; only the toast reports the outcome.
		Toast.makeText(ctx, loginParameters.getMessage(), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void efunThirdBindErrorMac(Context ctx, String errType, String errMsg) {
		// This is the only hook that uses LENGTH_LONG, so the Mac bind error stays on screen
		// longer than the other messages.
		Toast.makeText(ctx, errMsg, Toast.LENGTH_LONG).show();
	}
}
