/*
 * Horizontal layout with an icon slot on the left and a label that takes the remaining width. The
 * icon button is created at construction but placed in its slot only by setIconSize, so callers
 * must call setIconSize before the icon appears.
 */
package com.talnora.invite.ui.view.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonWithLefticon extends LinearLayout {

	private Button icon;
	private TextView textView;
	private RelativeLayout iconContainer;

	private Context context;

	public ButtonWithLefticon(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		icon = new Button(context);
		LayoutParams params;

		iconContainer = new RelativeLayout(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// The container wraps its width to the icon and spans the full height, so the icon can be
		// centred vertically in it.
		addView(iconContainer, params);

		textView = new TextView(context);
		textView.setPadding(0, 0, 0, 0);
		textView.setGravity(Gravity.CENTER);

		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Weight 1 lets the text take all width left over by the icon slot.
		params.weight = 1;
		addView(textView, params);
	}

	public TextView getTextView() {
		return textView;
	}

	public Button getIcon() {
		return icon;
	}

	public void setIconSize(int width, int height, int leftMar) {
		// Clearing the container first lets this be called again to resize the icon; adding the
		// same button while it still has a parent would throw.
		iconContainer.removeAllViews();
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(width, height);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = leftMar;
		iconContainer.addView(icon, iconParams);
	}
}
