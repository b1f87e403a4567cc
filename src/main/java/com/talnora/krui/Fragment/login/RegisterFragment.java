/*
 * Creates an account from a name, a password typed twice and an e-mail, and logs it in straight
 * away. The fields pass the same checks as the bind form before the register request is sent. On
 * success loginFinished stores the type "efun" with the trimmed name, closes the screens and tells
 * the login listener.
 */
package com.talnora.krui.Fragment.login;

import android.view.View;

import com.evlelor.kr.cocfc.google.R;
import com.talnora.krui.Fragment.login.base.EfunBaseFragment;
import com.talnora.krui.Fragment.login.base.check.UserMessageCheck;
import com.talnora.krui.common.EfunAccountFlow;
import com.talnora.platform.login.comm.bean.LoginParameters;

/** A new account (name, password twice, e-mail); it is logged in at once. */
public class RegisterFragment extends EfunBaseFragment {

    @Override
    protected int layout() {
        return R.layout.efun_register;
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
        final String name = text(R.id.efun_username).trim();
        String password = text(R.id.efun_password);
        String email = text(R.id.efun_email);
        // Checks stop at the first failure. The confirmation field is read only for the comparison
        // and is not sent.
        if (!UserMessageCheck.isNetWorkCheck(getActivity()) || !UserMessageCheck.isUserNameByLoginCheck(getActivity(), name)
                || !UserMessageCheck.isPasswordByLoginCheck(getActivity(), password)
                || !UserMessageCheck.isConfirmPwdCheck(getActivity(), password, text(R.id.efun_password_again))
                || !UserMessageCheck.isEmailCheck(getActivity(), email)) {
            return;
        }
        send(EfunAccountFlow.Flow.REGISTER,
                request("register").put("loginName", name).put("password", password).put("email", email),
                new EfunAccountFlow.Callback() {
                    @Override
                    public void onSuccess(LoginParameters parameters) {
                        // Same outcome as a name-and-password login, so the new name prefills the
                        // login screen next time.
                        host().loginFinished(parameters, "efun", name);
                    }
                });
    }
}
