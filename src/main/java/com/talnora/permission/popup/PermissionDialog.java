package com.talnora.permission.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.talnora.permission.popup.callback.EfunPermissionPopupCallback;
import com.talnora.permission.popup.view.PermissionPopupView;

/**
 * The popup that explains why the game asks for a permission before the system asks. It can only
 * be left by confirming, which closes it and calls the callback's onFinish.
 */
public class PermissionDialog {

	public static Dialog popupPermissionDialog(Activity activity, PermissionPopupView.ConfirmPosition position,
			final EfunPermissionPopupCallback callback) {
		int style = activity.getResources().getIdentifier("MyDialogStyle", "style", activity.getPackageName());
		final Dialog dialog = new Dialog(activity, style);
		PermissionPopupView view = new PermissionPopupView(activity, position);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		view.getConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
		dialog.show();
		return dialog;
	}
}
