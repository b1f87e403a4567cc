/*
 * The user centre screen. Its labels and buttons are rebuilt on every resume from the logged-in
 * user, the stored login type and name, and the role and server in the activity's extras. A
 * non-empty stored name marks a named account, which gets change password. An empty name with a
 * logged-in user gets bind. Switch and logout both ask for confirmation and then log out through
 * the platform; switch then shows the login screen in place of this one, and logout closes the
 * activity.
 */
package com.talnora.krui.Fragment.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evlelor.kr.cocfc.google.R;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.krui.Fragment.login.base.EfunBaseFragment;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.util.Constant;
import com.talnora.os.entrance.EfunPlatform;
import com.talnora.platform.login.comm.bean.LoginParameters;

/**
 * The user centre: the account logged in and the role, with change password (an account with a
 * name), bind (a guest or provider login without one), switch account and logout. Logout goes
 * through EfunPlatform.efunLogout, which ends in the listener's afterLogout(); switching then shows
 * the login screen.
 */
public class UserCenterFragment extends EfunBaseFragment {

    @Override
    protected int layout() {
        return R.layout.efun_user_center;
    }

    @Override
    protected int[] clickable() {
        return new int[] { R.id.efun_uc_change_pwd, R.id.efun_uc_bind, R.id.efun_uc_switch, R.id.efun_uc_logout,
                R.id.efun_uc_close };
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        LoginParameters user = EfunCallbackManager.getUser(getActivity());
        String type = host().stored(Constant.DatabaseValue.LOGIN_TYPE);
        String name = host().stored(Constant.DatabaseValue.LOGIN_USERNAME);
        ((TextView) view.findViewById(R.id.efun_uc_id)).setText("ID: " + (user == null ? "-" : user.getUserId()));
        ((TextView) view.findViewById(R.id.efun_uc_account)).setText(type + (name.isEmpty() ? "" : " / " + name));
        ((TextView) view.findViewById(R.id.efun_uc_role)).setText(getArguments().getString("roleName", "") + " ("
                + getArguments().getString("serverCode", "") + ")");
        view.findViewById(R.id.efun_uc_change_pwd).setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
        // Bind needs a logged-in user, because BindFragment signs its request with that user's id,
        // sign and timestamp.
        view.findViewById(R.id.efun_uc_bind).setVisibility(user != null && name.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.efun_uc_change_pwd) {
            host().show(Constant.FragmentTags.RESET_PASSWORD, true);
        } else if (id == R.id.efun_uc_bind) {
            host().show(Constant.FragmentTags.BIND, true);
        } else if (id == R.id.efun_uc_switch) {
            // true makes confirm show the login screen after logging out, instead of closing.
            confirm("efun_chagelogin_dialogmessage", true);
        } else if (id == R.id.efun_uc_logout) {
            // A guest without a bound name loses the account on logout, and is told so.
            boolean unbound = host().stored(Constant.DatabaseValue.LOGIN_USERNAME).isEmpty();
            confirm(unbound ? "efun_loginout_againmessage" : "efun_loginout_message", false);
        } else if (id == R.id.efun_uc_close) {
            host().finish();
        }
    }

    /**
     * Shows message, looked up by resource name, with OK and cancel. Cancel only closes the
     * dialog. OK logs out with the callback manager's logout listener and then either replaces
     * this screen with login or finishes the activity.
     */
    private void confirm(String message, final boolean thenLogin) {
        new AlertDialog.Builder(getActivity()).setMessage(EfunResourceUtil.findStringByName(getActivity(), message))
                .setPositiveButton(EfunResourceUtil.findStringByName(getActivity(), "login_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EfunPlatform.getInstance().efunLogout(getActivity(),
                                        EfunCallbackManager.getInstance().getLogoutListener());
                                if (thenLogin) {
                                    // false keeps the login screen off the back stack, so the back
                                    // key cannot return to the user centre of the account that
                                    // just logged out.
                                    host().show(Constant.FragmentTags.LOGIN, false);
                                } else {
                                    host().finish();
                                }
                            }
                        })
                .setNegativeButton(EfunResourceUtil.findStringByName(getActivity(), "login_cancel"), null).show();
    }
}
