/*
 * Changes the password of a named account. The name field is prefilled from the stored login name.
 * The old and new passwords must each pass the password check, must differ and the new one must be
 * confirmed before changePwd is sent. A success returns to the previous screen without touching
 * stored data.
 */
package com.talnora.krui.Fragment.login;

import android.view.View;
import android.widget.EditText;

import com.evlelor.kr.cocfc.google.R;
import com.talnora.krui.Fragment.login.base.EfunBaseFragment;
import com.talnora.krui.Fragment.login.base.check.UserMessageCheck;
import com.talnora.krui.common.EfunAccountFlow;
import com.talnora.krui.util.Constant;
import com.talnora.platform.login.comm.bean.LoginParameters;

/** A changed password: the account's name, its password and the new one twice. */
public class ResetPasswordFragment extends EfunBaseFragment {

    @Override
    protected int layout() {
        return R.layout.efun_reset_password;
    }

    @Override
    protected int[] clickable() {
        return new int[] { R.id.efun_submit_btn, R.id.efun_back_btn };
    }

    @Override
    protected void initViews(View view) {
        ((EditText) view.findViewById(R.id.efun_username)).setText(host().stored(Constant.DatabaseValue.LOGIN_USERNAME));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.efun_back_btn) {
            host().back();
            return;
        }
        String name = text(R.id.efun_username).trim();
        String oldPassword = text(R.id.efun_old_password);
        String newPassword = text(R.id.efun_new_password);
        // For example, the same text in the old and new fields passes both password checks and is
        // stopped by isNewAndOldPwdDifferent.
        if (!UserMessageCheck.isNetWorkCheck(getActivity()) || !UserMessageCheck.isUserNameByLoginCheck(getActivity(), name)
                || !UserMessageCheck.isPasswordByLoginCheck(getActivity(), oldPassword)
                || !UserMessageCheck.isPasswordByLoginCheck(getActivity(), newPassword)
                || !UserMessageCheck.isNewAndOldPwdDifferent(getActivity(), oldPassword, newPassword)
                || !UserMessageCheck.isConfirmPwdCheck(getActivity(), newPassword, text(R.id.efun_password_again))) {
            return;
        }
        send(EfunAccountFlow.Flow.CHANGE_PWD, request("changePwd").put("loginName", name)
                .put("oldPassword", oldPassword).put("newPassword", newPassword), new EfunAccountFlow.Callback() {
                    @Override
                    public void onSuccess(LoginParameters parameters) {
                        // Goes back to the login screen or the user centre, depending on which one
                        // opened this screen; back() closes the activity when the back stack is
                        // empty.
                        host().back();
                    }
                });
    }
}
