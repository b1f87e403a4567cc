/*
 * Declares seven flows with three hooks each, all abstract, so a subclass must implement all
 * twenty-one. EfunAccountFlow picks the subclass through the efunCommonClass string resource and
 * creates it with a no-argument constructor. It calls the hooks from the same package, which their
 * protected access allows.
 */
package com.talnora.krui.common;

import android.content.Context;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunBaseCmd;

/**
 * The game's hooks into the account flows. Each flow calls its SetCommon hook before the request
 * is sent (to adjust the command), then its Success or Error hook with the outcome.
 */
public abstract class EfunBaseCommon {

    // Login
    protected abstract void efunLoginSetCommon(Context context, EfunBaseCmd cmd);
    /**
     * Called only when the result's code equals "1000"; parameters is the result the command
     * returned.
     */
    protected abstract void efunLoginSuccess(Context context, LoginParameters parameters);
    /**
     * errorCode is empty when the command returned no result; otherwise both values are the
     * result's own code and message, and either may be null.
     */
    protected abstract void efunLoginError(Context context, String errorCode, String errorMsg);

    // Register
    protected abstract void efunRegisterSetCommon(Context context, EfunBaseCmd cmd);
    protected abstract void efunRegisterSuccess(Context context, LoginParameters parameters);
    protected abstract void efunRegisterError(Context context, String errorCode, String errorMsg);

    // ChangePwd
    protected abstract void efunChangePwdSetCommon(Context context, EfunBaseCmd cmd);
    protected abstract void efunChangePwdSuccess(Context context, LoginParameters parameters);
    protected abstract void efunChangePwdError(Context context, String errorCode, String errorMsg);

    // ForgetPwd
    protected abstract void efunForgetPwdSetCommon(Context context, EfunBaseCmd cmd);
    protected abstract void efunForgetPwdSuccess(Context context, LoginParameters parameters);
    protected abstract void efunForgetPwdError(Context context, String errorCode, String errorMsg);

    // ThirdLogin
    protected abstract void efunThirdLoginSetCommon(Context context, EfunBaseCmd cmd);
    protected abstract void efunThirdLoginSuccess(Context context, LoginParameters parameters);
    protected abstract void efunThirdLoginError(Context context, String errorCode, String errorMsg);

    // ThirdBind
    protected abstract void efunThirdBindSetCommon(Context context, EfunBaseCmd cmd);
    protected abstract void efunThirdBindSuccess(Context context, LoginParameters parameters);
    protected abstract void efunThirdBindError(Context context, String errorCode, String errorMsg);

    // ThirdBindMac
    protected abstract void efunThirdBindMacSetCommon(Context context, EfunBaseCmd cmd);
    protected abstract void efunThirdBindSuccessMac(Context context, LoginParameters parameters);
    protected abstract void efunThirdBindErrorMac(Context context, String errorCode, String errorMsg);
}
