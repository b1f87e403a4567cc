/*
 * Base for layouts sized from the activity's display: each constructor runs init once, and
 * subclasses read the orientation, pixel size, phone flag and margin it leaves in the protected
 * fields.
 */
package com.talnora.invite.ui.view.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.invite.utils.EfunUiScreenUtil;
import com.talnora.invite.utils.FBControls;

/***
 * RelativeLayout twin of BaseLinearLayout
 *
 *
 */
public class BaseRelativeLayout extends RelativeLayout {
	protected int mWidth, mHeight;
	// 默认间隔
	protected int marginSize;
	// 横竖屏位置
	protected int index;
	// 是否竖屏
	protected boolean isPortrait;
	// 是否phone
	protected boolean isPhone;
	private String language;

	protected EfunUiScreenUtil mScreen;
	protected Context mContext;

	public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
		this.mContext = context;
		// The context must be an Activity, since the display is read through its window manager.
		mScreen = new EfunUiScreenUtil((Activity) mContext);
		isPortrait = mScreen.isPortrait();
		mWidth = mScreen.getPxWidth();
		mHeight = mScreen.getPxHeight();
		// Diagonal in inches; above 5 is not a phone, e.g. 2.5 by 4.5 inches gives about 5.15, so
		// isPhone is false.
		double i = Math.sqrt(mScreen.getInchHeight() * mScreen.getInchHeight()
				+ mScreen.getInchWidth() * mScreen.getInchWidth());
		// 根据英寸判断
		isPhone = i > 5 ? false : true;

		if (isPortrait) {
			// Portrait margin is a twentieth of the width (1080 px gives 54); landscape uses a
			// fiftieth, so 1920 px gives 38.
			marginSize = mWidth / 20;
			index = 1;
		} else {
			marginSize = mWidth / 50;
			index = 0;
		}
	}

	public int createDrawable(String resourceName) {
		return EfunResourceUtil.findDrawableIdByName(this.mContext,
				resourceName);
	}

	public String createString(String str_id) {
		String lang = FBControls.instance().getLanguageBean();
		lang = lang.toLowerCase();
		String languageStr = "";
		// A language such as "EN" looks up "en_" plus str_id; an empty one looks up str_id itself.
		if (!TextUtils.isEmpty(lang)) {
			languageStr = lang + "_" + str_id;
			return EfunResourceUtil.findStringByName(this.mContext,
					languageStr);
		}
		return EfunResourceUtil.findStringByName(this.mContext, str_id);
	}
}
