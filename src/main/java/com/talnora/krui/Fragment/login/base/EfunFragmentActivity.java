package com.talnora.krui.Fragment.login.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.talnora.core.db.EfunDatabase;
import com.talnora.krui.Fragment.login.BindFragment;
import com.talnora.krui.Fragment.login.ForgetPasswordFragment;
import com.talnora.krui.Fragment.login.LoginFragment;
import com.talnora.krui.Fragment.login.RegisterFragment;
import com.talnora.krui.Fragment.login.ResetPasswordFragment;
import com.talnora.krui.Fragment.login.UserCenterFragment;
import com.talnora.krui.blur.EfunBlurManager;
import com.talnora.krui.blur.EfunClockManager;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.callback.EfunSdkViewFinish;
import com.talnora.krui.inter.EfunManager;
import com.talnora.krui.util.Constant;
import com.talnora.krui.util.EfunViewConstant;
import com.talnora.os.common.R;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;

/**
 * The SDK's account screens (layout efun_fragment): the game's screen blurred behind
 * (imageBg), and one fragment at a time in fragmentid, found by its Constant.FragmentTags tag.
 * The intent's EXTRA_TAG names the first one (LOGIN or USER_CENTER).
 */
public class EfunFragmentActivity extends Activity {

    public static final String EXTRA_TAG = "fragmentTag";

    private ImageView imageBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efun_fragment);
        imageBg = (ImageView) findViewById(R.id.imageBg);
        EfunViewConstant.setImmersiveMode(this);
        // The blur is made again whenever the screen's size changes (first layout, rotation).
        EfunClockManager.getInstance().setScreen(0, 0);
        final View root = findViewById(R.id.blurFathor);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] last = EfunClockManager.getInstance().getScreen();
                if (root.getWidth() > 0 && (last[0] != root.getWidth() || last[1] != root.getHeight())) {
                    EfunClockManager.getInstance().setScreen(root.getWidth(), root.getHeight());
                    EfunBlurManager.getInstance().showBlur(EfunFragmentActivity.this, imageBg);
                }
            }
        });
        if (savedInstanceState == null) {
            show(getIntent().getStringExtra(EXTRA_TAG), false);
        }
    }

    /** Shows the fragment of tag; with back, the back key returns to the one shown now. */
    public void show(String tag, boolean back) {
        Fragment fragment = create(tag);
        fragment.setArguments(getIntent().getExtras());
        if (Constant.FragmentTags.USER_CENTER.equals(tag)) {
            viewOf(EfunCallbackManager.getInstance().getLogoutListener());
        } else if (Constant.FragmentTags.LOGIN.equals(tag)) {
            viewOf(EfunManager.getLoginListener());
        }
        FragmentTransaction t = getFragmentManager().beginTransaction()
                .replace(R.id.fragmentid, fragment, tag);
        if (back) {
            t.addToBackStack(Constant.FragmentTags.STACK);
        }
        t.commit();
    }

    /** The listener's closeSdkView() closes this screen. */
    private void viewOf(Object listener) {
        if (listener instanceof EfunSdkViewFinish) {
            ((EfunSdkViewFinish) listener).setSdkView(this);
        }
    }

    public void back() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * A login has succeeded: the user is kept (EfunCallbackManager and Efun.db, with how and as
     * whom it logged in), the screen closes and the login listener gets the parameters.
     */
    public void loginFinished(LoginParameters parameters, String loginType, String userName) {
        EfunCallbackManager.setUser(this, parameters);
        EfunDatabase.saveSimpleInfo(this, Constant.DatabaseValue.EFUN_FILE, Constant.DatabaseValue.LOGIN_TYPE, loginType);
        EfunDatabase.saveSimpleInfo(this, Constant.DatabaseValue.EFUN_FILE, Constant.DatabaseValue.LOGIN_USERNAME, userName);
        EfunDatabase.saveSimpleInfo(this, Constant.DatabaseValue.EFUN_FILE, Constant.DatabaseValue.IS_LOGINGOUT, false);
        finish();
        OnEfunLoginListener listener = EfunManager.getLoginListener();
        if (listener != null) {
            listener.onFinishLoginProcess(parameters);
        }
    }

    /** A value that loginFinished kept in Efun.db, "" when there is none. */
    public String stored(String key) {
        return getSharedPreferences(Constant.DatabaseValue.EFUN_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    private static Fragment create(String tag) {
        if (Constant.FragmentTags.REGISTER.equals(tag)) {
            return new RegisterFragment();
        } else if (Constant.FragmentTags.FORGET_PASSWORD.equals(tag)) {
            return new ForgetPasswordFragment();
        } else if (Constant.FragmentTags.RESET_PASSWORD.equals(tag)) {
            return new ResetPasswordFragment();
        } else if (Constant.FragmentTags.BIND.equals(tag)) {
            return new BindFragment();
        } else if (Constant.FragmentTags.USER_CENTER.equals(tag)) {
            return new UserCenterFragment();
        }
        return new LoginFragment();
    }
}
