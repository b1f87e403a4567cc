/*
 * Builds a popup panel: a white vertical box centred horizontally, holding a top bar with a close
 * icon on the right and a WebView that fills the rest. All sizes come from the base class fields
 * mWidth, mHeight, isPortrait and marginSize as they stand at construction. Callers wire the close
 * icon and load content through the two getters.
 */
package com.talnora.invite.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnora.invite.ui.view.base.BaseLinearLayout;

/**
 * 
 * @功能说明:好友详情介绍Layout展示界面
 *
 */
public class InformaView extends BaseLinearLayout {
	private LinearLayout linearLayout;
	private ImageView closeImageView;
	private RelativeLayout layout;
	private android.widget.RelativeLayout.LayoutParams layoutParams;
	private LinearLayout.LayoutParams params;
	private LinearLayout webLinearLayout;
	private WebView mWebView;

	public InformaView(Context context, AttributeSet attrs) {
		// This constructor does not call init, so the panel, close icon and WebView stay null for
		// views created this way.
		super(context, attrs);
	}

	public InformaView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setGravity(Gravity.CENTER);
		if (isPortrait) {
			// Portrait gives a panel 90% of the width wide and one width tall, centred vertically;
			// 1080x1920 gives 972x1080 with a topMargin of (1920-1080)/2 = 420.
			params = new LayoutParams((int) (mWidth * 0.9), mWidth);
			params.topMargin = (mHeight - mWidth) / 2;
			Log.i("efun fbinvite", "params.topMargin : " + params.topMargin +"  mHeight : " + mHeight);
		} else {
			// Landscape gives a panel as wide as the screen height and 80% as tall, 1/12 of the
			// height from the top; a height of 1080 gives 1080x864 with a topMargin of 90.
			params = new LayoutParams(mHeight, (int) (mHeight * 0.8));
			params.topMargin = mHeight / 12;
		}
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(linearLayout, params);
		layout = new RelativeLayout(mContext);
		layoutParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, mHeight / 11);
		linearLayout.addView(layout, layoutParams);
		closeImageView = new ImageView(mContext);
		if (isPortrait) {
			// The close icon is a square of height/18 in portrait and height/15 in landscape.
			layoutParams = new android.widget.RelativeLayout.LayoutParams(
					mHeight / 18, mHeight / 18);
		} else {
			layoutParams = new android.widget.RelativeLayout.LayoutParams(
					mHeight / 15, mHeight / 15);
		}
		closeImageView
				.setBackgroundResource(createDrawable("efun_social_popup_view_button_close"));
		layoutParams.setMargins(0, marginSize / 2, marginSize / 2, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(closeImageView, layoutParams);
		webLinearLayout = new LinearLayout(mContext);
		// The params variable is reassigned each time; the web container and the WebView inside it
		// both fill whatever space the top bar leaves.
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		linearLayout.addView(webLinearLayout, params);
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mWebView = new WebView(mContext);
		webLinearLayout.addView(mWebView, params);
	}

	/**
	 * 获取关闭按钮
	 * 
	 * @return ImageView
	 */
	public ImageView getCloseImageView() {
		return closeImageView;
	}

	/**
	 * 获取webview
	 * 
	 * @return WebView
	 */
	public WebView getWebView() {
		return mWebView;
	}
}
