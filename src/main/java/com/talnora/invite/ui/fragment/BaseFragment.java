package com.talnora.invite.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnora.invite.utils.FBControls;

/**
 * A tab of the invite screen: its view comes from getContentView(), then initViews, initDatas and
 * initListeners run. dialog is the tab's waiting dialog.
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	protected View mView;
	protected ProgressDialog dialog;

	protected abstract View getContentView();

	protected abstract void initViews();

	protected abstract void initDatas();

	protected abstract void initListeners();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("Loading...");
		mView = getContentView();
		initViews();
		initDatas();
		initListeners();
		return mView;
	}

	@Override
	public void onDestroyView() {
		dialog.dismiss();
		super.onDestroyView();
	}

	/** The text named name in the invite screens' language. */
	public String createString(String name) {
		return FBControls.instance().createString(mContext, name);
	}
}
