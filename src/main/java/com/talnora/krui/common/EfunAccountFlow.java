/*
 * Sends one account request per call and routes its outcome. send builds a fresh hook object by
 * reflection, lets its SetCommon hook adjust the command, attaches a completion callback, and then
 * starts the command. The three private switches map each Flow constant to the matching hook of
 * EfunBaseCommon, so a new flow needs a constant and a case in all three. When no hook object can
 * be made, the request still runs and a success still reaches the callback.
 */
package com.talnora.krui.common;

import android.content.Context;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunAccountCmd;

/**
 * Runs an account request through the game's hooks: the EfunBaseCommon subclass that the string
 * resource efunCommonClass names gets the flow's SetCommon hook before the request is sent, then
 * its Success hook (code "1000") or its Error hook. Only a success reaches the callback.
 */
public class EfunAccountFlow {

    /**
     * Selects which three hooks send calls; every constant has a case in setCommon, success and
     * error.
     */
    public enum Flow {
        LOGIN, REGISTER, CHANGE_PWD, FORGET_PWD, THIRD_LOGIN, THIRD_BIND, THIRD_BIND_MAC
    }

    public interface Callback {
        void onSuccess(LoginParameters parameters);
    }

    /**
     * The code that LoginParameters must carry for a result to count as a success; it is compared
     * with equals, so a null code is a failure.
     */
    public static final String SUCCESS = "1000";

    /**
     * callback must not be null whenever the request can succeed, since onSuccess is called on it
     * without a check.
     */
    public static void send(final Context context, final Flow flow, final EfunAccountCmd cmd, final Callback callback) {
        final EfunBaseCommon common = common(context);
        if (common != null) {
            setCommon(common, flow, context, cmd);
        }
        // The completion callback is attached before asyncExecute so that it is in place whenever
        // the command finishes.
        cmd.setCommandCallBack(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand command) {
                LoginParameters p = cmd.getLoginParameters();
                if (p != null && SUCCESS.equals(p.getCode())) {
                    if (common != null) {
                        // The game's Success hook runs before the caller's onSuccess.
                        success(common, flow, context, p);
                    }
                    callback.onSuccess(p);
                } else if (common != null) {
                    // With no result at all, the Error hook gets an empty code, and its message is
                    // the string resource notify_internet_time_out.
                    String code = p == null ? "" : p.getCode();
                    String message = p == null ? EfunResourceUtil.findStringByName(context, "notify_internet_time_out")
                            : p.getMessage();
                    error(common, flow, context, code, message);
                }
            }
        });
        cmd.asyncExecute();
    }

    /** A new instance of the class that efunCommonClass names, or null when there is none. */
    static EfunBaseCommon common(Context context) {
        String name = EfunResourceUtil.findStringByName(context, "efunCommonClass");
        try {
            // Any failure is caught below and gives null: a missing class, a class that is not an
            // EfunBaseCommon, or one without a public no-argument constructor.
            return (EfunBaseCommon) Class.forName(name).newInstance();
        } catch (Exception e) {
            EfunLogUtil.logE("efun", "efunCommonClass \"" + name + "\": " + e);
            return null;
        }
    }

    private static void setCommon(EfunBaseCommon c, Flow flow, Context ctx, EfunAccountCmd cmd) {
        switch (flow) {
        case LOGIN: c.efunLoginSetCommon(ctx, cmd); break;
        case REGISTER: c.efunRegisterSetCommon(ctx, cmd); break;
        case CHANGE_PWD: c.efunChangePwdSetCommon(ctx, cmd); break;
        case FORGET_PWD: c.efunForgetPwdSetCommon(ctx, cmd); break;
        case THIRD_LOGIN: c.efunThirdLoginSetCommon(ctx, cmd); break;
        case THIRD_BIND: c.efunThirdBindSetCommon(ctx, cmd); break;
        case THIRD_BIND_MAC: c.efunThirdBindMacSetCommon(ctx, cmd); break;
        }
    }

    private static void success(EfunBaseCommon c, Flow flow, Context ctx, LoginParameters p) {
        switch (flow) {
        case LOGIN: c.efunLoginSuccess(ctx, p); break;
        case REGISTER: c.efunRegisterSuccess(ctx, p); break;
        case CHANGE_PWD: c.efunChangePwdSuccess(ctx, p); break;
        case FORGET_PWD: c.efunForgetPwdSuccess(ctx, p); break;
        case THIRD_LOGIN: c.efunThirdLoginSuccess(ctx, p); break;
        case THIRD_BIND: c.efunThirdBindSuccess(ctx, p); break;
        case THIRD_BIND_MAC: c.efunThirdBindSuccessMac(ctx, p); break;
        }
    }

    private static void error(EfunBaseCommon c, Flow flow, Context ctx, String code, String message) {
        switch (flow) {
        case LOGIN: c.efunLoginError(ctx, code, message); break;
        case REGISTER: c.efunRegisterError(ctx, code, message); break;
        case CHANGE_PWD: c.efunChangePwdError(ctx, code, message); break;
        case FORGET_PWD: c.efunForgetPwdError(ctx, code, message); break;
        case THIRD_LOGIN: c.efunThirdLoginError(ctx, code, message); break;
        case THIRD_BIND: c.efunThirdBindError(ctx, code, message); break;
        case THIRD_BIND_MAC: c.efunThirdBindErrorMac(ctx, code, message); break;
        }
    }
}
