/*
 * Builds the permission popup's layout in code: a vertical LinearLayout with a white background,
 * the message text on top and a fixed-size confirm button under it. The text and the button
 * background are looked up by resource name. PermissionDialog reaches the button through
 * getConfirmButton to attach its click handler.
 */
package com.talnora.permission.popup.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.core.tools.EfunResourceUtil;

/**
 * Content of the permission popup: the explanation text and the confirm button below it, placed
 * left, centre or right.
 */
public class PermissionPopupView extends LinearLayout {

	public enum ConfirmPosition {
		/**
		 * Each constant holds the layout gravity the button gets inside the vertical layout, which
		 * sets its horizontal place.
		 */
		LEFT(Gravity.LEFT), CENTER(Gravity.CENTER_HORIZONTAL), RIGHT(Gravity.RIGHT);

		final int gravity;

		ConfirmPosition(int gravity) {
			this.gravity = gravity;
		}
	}

	private final Button confirm;

	public PermissionPopupView(Context context, ConfirmPosition position) {
		super(context);
		setOrientation(VERTICAL);
		int pad = dp(20);
		setPadding(pad, pad, pad, pad);
		setBackgroundColor(Color.WHITE);

		TextView message = new TextView(context);
		message.setTextColor(Color.BLACK);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setText(EfunResourceUtil.findStringByName(context, "efun_permission_popup_message"));
		addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		confirm = new Button(context);
		confirm.setText(EfunResourceUtil.findStringByName(context, "efun_permission_popup_confirm"));
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(EfunResourceUtil.findDrawableIdByName(context, "efun_permission_dialog_confirm"));
		LayoutParams lp = new LayoutParams(dp(160), dp(44));
		lp.topMargin = dp(16);
		lp.gravity = position.gravity;
		addView(confirm, lp);
	}

	public Button getConfirmButton() {
		return confirm;
	}

	private int dp(int value) {
		// Converts dp to pixels with the screen density and truncates the result: at density 2.75,
		// dp(20) is 55 and dp(44) is 121.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
