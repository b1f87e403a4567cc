/*
 * Lets a user who logged in as a guest or through a provider add a login name, password and
 * e-mail. The form is checked first. The request carries the current user's id, sign and timestamp
 * together with the new credentials. On success the name is stored as the login name and the
 * screen returns to the one before it.
 */
package com.talnora.krui.Fragment.login;

import android.view.View;

import com.evlelor.kr.cocfc.google.R;
import com.talnora.krui.Fragment.login.base.EfunBaseFragment;
import com.talnora.krui.Fragment.login.base.check.UserMessageCheck;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.common.EfunAccountFlow;
import com.talnora.krui.util.Constant;
import com.talnora.core.db.EfunDatabase;
import com.talnora.platform.login.comm.bean.LoginParameters;

/**
 * Binds a name and password (and e-mail) to the user logged in as a guest or through a provider,
 * so that the account can log in with them too.
 */
public class BindFragment extends EfunBaseFragment {

    @Override
    protected int layout() {
        return R.layout.efun_bind;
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
        // Only the name is trimmed; the passwords and the e-mail are checked and sent exactly as
        // typed.
        final String name = text(R.id.efun_username).trim();
        String password = text(R.id.efun_password);
        String email = text(R.id.efun_email);
        LoginParameters user = EfunCallbackManager.getUser(getActivity());
        // The checks run left to right and the first one that fails stops the click, so nothing is
        // sent. A null user means no one is logged in, so there is nothing to bind.
        if (user == null || !UserMessageCheck.isNetWorkCheck(getActivity())
                || !UserMessageCheck.isUserNameByLoginCheck(getActivity(), name)
                || !UserMessageCheck.isPasswordByLoginCheck(getActivity(), password)
                || !UserMessageCheck.isConfirmPwdCheck(getActivity(), password, text(R.id.efun_password_again))
                || !UserMessageCheck.isEmailCheck(getActivity(), email)) {
            return;
        }
        String platform = host().stored(Constant.DatabaseValue.LOGIN_TYPE);
        // LOGIN_TYPE holds the loginType that loginFinished stored. A guest login (MAC) takes the
        // THIRD_BIND_MAC flow and every other provider takes THIRD_BIND.
        EfunAccountFlow.Flow flow = Constant.Platform.MAC.equals(platform) ? EfunAccountFlow.Flow.THIRD_BIND_MAC
                : EfunAccountFlow.Flow.THIRD_BIND;
        send(flow, request("thirdBind").put("platform", platform).put("userid", "" + user.getUserId())
                .put("sign", user.getSign()).put("timestamp", "" + user.getTimestamp()).put("loginName", name)
                .put("password", password).put("email", email), new EfunAccountFlow.Callback() {
                    @Override
                    public void onSuccess(LoginParameters parameters) {
                        // Only the name is saved and LOGIN_TYPE stays the same. A non-empty stored
                        // name is what makes UserCenterFragment show change password and hide bind
                        // when it resumes.
                        EfunDatabase.saveSimpleInfo(getActivity(), Constant.DatabaseValue.EFUN_FILE,
                                Constant.DatabaseValue.LOGIN_USERNAME, name);
                        host().back();
                    }
                });
    }
}
