/*
 * Bubble-shaped popup holding a row of three square profile-picture views, which callers reach
 * through the getters to fill in. The base constructor has already measured the screen before init
 * runs, so the inner inset is half the default margin and each picture is a twelfth of the screen
 * height, e.g. 160 px on a 1920 px tall screen.
 */
package com.talnora.invite.ui.view.popuView;

import android.content.Context;
import android.widget.LinearLayout;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.facebook.efun.EfunProfilePictureView;

public class PopuView extends BaseLinearLayout {
	private EfunProfilePictureView fb_icon1, fb_icon2, fb_icon3;

	private LayoutParams params;

	public PopuView(Context context) {
		super(context);
		init();
	}

	private void init() {

		setBackgroundResource(createDrawable("efun_social_reward_box_bubble"));

		// Inner row inset by half the margin on every side so the pictures sit inside the bubble
		// background.
		LinearLayout linearLayout = new LinearLayout(mContext);

		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.setMargins(marginSize/2, marginSize/2, marginSize/2, marginSize/2);
		addView(linearLayout, params);

		fb_icon1 = new EfunProfilePictureView(mContext);
		// Width and height are equal, keeping each picture square, and every picture, the first
		// included, gets the same left gap.
		params = new LayoutParams(mHeight / 12, mHeight / 12);
		params.leftMargin = marginSize/2;
		linearLayout.addView(fb_icon1, params);

		fb_icon2 = new EfunProfilePictureView(mContext);
		params = new LayoutParams(mHeight / 12, mHeight / 12);
		params.leftMargin = marginSize/2;
		linearLayout.addView(fb_icon2, params);

		fb_icon3 = new EfunProfilePictureView(mContext);
		params = new LayoutParams(mHeight / 12, mHeight / 12);
		params.leftMargin = marginSize/2;
		linearLayout.addView(fb_icon3, params);

	}

	public EfunProfilePictureView getFbicon1() {
		return fb_icon1;
	}

	public EfunProfilePictureView getFbicon2() {
		return fb_icon2;
	}

	public EfunProfilePictureView getFbicon3() {
		return fb_icon3;
	}

}
