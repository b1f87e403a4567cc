package com.talnora.krui.Fragment.login.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnora.krui.common.EfunAccountFlow;
import com.talnora.krui.util.EfunViewConstant;
import com.talnora.platform.login.comm.execute.EfunAccountCmd;

/**
 * One account screen inside EfunFragmentActivity: its layout, the views that it answers clicks
 * of, and the account requests that it sends.
 */
public abstract class EfunBaseFragment extends Fragment implements View.OnClickListener {

    protected abstract int layout();

    /** Ids of the views whose clicks go to onClick. */
    protected abstract int[] clickable();

    /** The layout is made; fill its views. */
    protected void initViews(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        for (int id : clickable()) {
            view.findViewById(id).setOnClickListener(this);
        }
        initViews(view);
        return view;
    }

    protected EfunFragmentActivity host() {
        return (EfunFragmentActivity) getActivity();
    }

    protected String text(int id) {
        return ((TextView) getView().findViewById(id)).getText().toString();
    }

    protected EfunAccountCmd request(String action) {
        return new EfunAccountCmd(getActivity(), action);
    }

    /** Sends cmd through the game's hooks; callback hears only of a success. */
    protected void send(EfunAccountFlow.Flow flow, EfunAccountCmd cmd, EfunAccountFlow.Callback callback) {
        EfunViewConstant.dismissSoftInput(getActivity(), getView());
        EfunAccountFlow.send(getActivity(), flow, cmd, callback);
    }
}
