package com.talnora.invite.ui.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that always counts as focused, so that its marquee text keeps scrolling.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
