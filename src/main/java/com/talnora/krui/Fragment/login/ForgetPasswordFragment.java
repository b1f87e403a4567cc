/*
 * Sends a login name and e-mail to the forgotten-password action once the network, name and e-mail
 * checks pass. A success only returns to the previous screen, which is the login screen when
 * opened from there. A failure leaves the form open, because the callback hears only of successes.
 */
package com.talnora.krui.Fragment.login;

import android.view.View;

import com.evlelor.kr.cocfc.google.R;
import com.talnora.krui.Fragment.login.base.EfunBaseFragment;
import com.talnora.krui.Fragment.login.base.check.UserMessageCheck;
import com.talnora.krui.common.EfunAccountFlow;
import com.talnora.platform.login.comm.bean.LoginParameters;

/** A forgotten password: the account's name and e-mail; the service sends a temporary one. */
public class ForgetPasswordFragment extends EfunBaseFragment {

    @Override
    protected int layout() {
        return R.layout.efun_forget_password;
    }

    @Override
    protected int[] clickable() {
        return new int[] { R.id.efun_submit_btn, R.id.efun_back_btn };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.efun_back_btn) {
            host().back();
            return;
        }
        String name = text(R.id.efun_username).trim();
        String email = text(R.id.efun_email);
        // Any failed check ends the click with nothing sent; the password is not asked for here.
        if (!UserMessageCheck.isNetWorkCheck(getActivity()) || !UserMessageCheck.isUserNameByLoginCheck(getActivity(), name)
                || !UserMessageCheck.isEmailCheck(getActivity(), email)) {
            return;
        }
        send(EfunAccountFlow.Flow.FORGET_PWD, request("forgetPwd").put("loginName", name).put("email", email),
                new EfunAccountFlow.Callback() {
                    @Override
                    public void onSuccess(LoginParameters parameters) {
                        // The response's parameters are ignored, since this flow logs no one in.
                        host().back();
                    }
                });
    }
}
