/*
 * The login screen. The name field is filled from the last stored login name, and the Google
 * button is shown only when a string resource allows it. The login button sends name and password.
 * Each provider button, including guest, sends a platform and a third-party id to thirdLogin.
 * Register, forgotten and change password open their screens on the back stack. A successful login
 * goes to the host's loginFinished, which stores how and as whom the user logged in.
 */
package com.talnora.krui.Fragment.login;

import android.view.View;
import android.widget.EditText;

import com.evlelor.kr.cocfc.google.R;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.krui.Fragment.login.base.EfunBaseFragment;
import com.talnora.krui.Fragment.login.base.check.UserMessageCheck;
import com.talnora.krui.common.EfunAccountFlow;
import com.talnora.krui.util.Constant;
import com.talnora.platform.login.comm.bean.LoginParameters;

import signin.ThirdPartySignIn;

/**
 * Login with an account (name and password), as a guest (this device) or through a third-party
 * provider; links to register, forgotten and changed password.
 */
public class LoginFragment extends EfunBaseFragment {

    @Override
    protected int layout() {
        return R.layout.efun_login;
    }

    @Override
    protected int[] clickable() {
        return new int[] { R.id.efun_login_btn, R.id.efun_register_btn, R.id.efun_forget_btn, R.id.efun_change_pwd_btn,
                R.id.efun_guest_btn, R.id.efun_fb_btn, R.id.efun_google_btn, R.id.efun_kakao_btn, R.id.efun_naver_btn,
                R.id.efun_band_btn };
    }

    @Override
    protected void initViews(View view) {
        ((EditText) view.findViewById(R.id.efun_username)).setText(host().stored(Constant.DatabaseValue.LOGIN_USERNAME));
        // The button shows only when the resource efun_show_google_login reads "true", in any
        // letter case, and any other value hides it. The comparison is written as a literal's
        // equalsIgnoreCase, so a null lookup also gives false.
        boolean google = "true".equalsIgnoreCase(EfunResourceUtil.findStringByName(getActivity(), "efun_show_google_login"));
        view.findViewById(R.id.efun_google_btn).setVisibility(google ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.efun_login_btn) {
            login();
        } else if (id == R.id.efun_register_btn) {
            // Passing true adds these screens to the back stack, so their back button returns here
            // instead of closing the activity.
            host().show(Constant.FragmentTags.REGISTER, true);
        } else if (id == R.id.efun_forget_btn) {
            host().show(Constant.FragmentTags.FORGET_PASSWORD, true);
        } else if (id == R.id.efun_change_pwd_btn) {
            host().show(Constant.FragmentTags.RESET_PASSWORD, true);
        } else if (id == R.id.efun_guest_btn) {
            // A guest passes the device's Android id as its third id, so thirdLogin skips provider
            // sign-in.
            thirdLogin(Constant.Platform.MAC, EfunLocalUtil.getLocalAndroidId(getActivity()));
        } else if (id == R.id.efun_fb_btn) {
            thirdLogin(Constant.Platform.FACEBOOK, null);
        } else if (id == R.id.efun_google_btn) {
            thirdLogin(Constant.Platform.GOOGLE_PLUS, null);
        } else if (id == R.id.efun_kakao_btn) {
            thirdLogin(Constant.Platform.KAKAO, null);
        } else if (id == R.id.efun_naver_btn) {
            thirdLogin(Constant.Platform.NAVER, null);
        } else if (id == R.id.efun_band_btn) {
            thirdLogin(Constant.Platform.BAND, null);
        }
    }

    private void login() {
        // Only the name is trimmed; the same trimmed name is what loginFinished stores.
        final String name = text(R.id.efun_username).trim();
        String password = text(R.id.efun_password);
        if (!UserMessageCheck.isNetWorkCheck(getActivity()) || !UserMessageCheck.isUserNameByLoginCheck(getActivity(), name)
                || !UserMessageCheck.isPasswordByLoginCheck(getActivity(), password)) {
            return;
        }
        send(EfunAccountFlow.Flow.LOGIN, request("login").put("loginName", name).put("password", password),
                new EfunAccountFlow.Callback() {
                    @Override
                    public void onSuccess(LoginParameters parameters) {
                        // Storing "efun" with the name prefills the name field next time and
                        // counts as a named account in the user centre, which shows change
                        // password and no bind.
                        host().loginFinished(parameters, "efun", name);
                    }
                });
    }

    /** A guest logs in with the device's id, the others with the id that their provider hands back. */
    private void thirdLogin(final String platform, String thirdId) {
        // Only the network is checked; there are no fields to validate for a provider login.
        if (!UserMessageCheck.isNetWorkCheck(getActivity())) {
            return;
        }
        if (thirdId == null) {
            // A null third id means a provider button was pressed, and the id comes from
            // ThirdPartySignIn for that platform.
            thirdId = ThirdPartySignIn.signIn(getActivity(), platform);
        }
        send(EfunAccountFlow.Flow.THIRD_LOGIN, request("thirdLogin").put("platform", platform).put("thirdId", thirdId),
                new EfunAccountFlow.Callback() {
                    @Override
                    public void onSuccess(LoginParameters parameters) {
                        // Provider and guest logins store an empty name, which the user centre
                        // reads as unbound, so it shows bind and warns before logout.
                        host().loginFinished(parameters, platform, "");
                    }
                });
    }
}
