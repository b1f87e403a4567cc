/*
 * Builds a configurable button inside a relative layout: a centre piece that is either localized
 * text or a drawable, plus optional left and right icon images. The setters only record names,
 * sizes, colours and flags; nothing appears until invalidateView runs init, which creates the
 * child views from whatever has been set and adds them, so all configuration must come before that
 * call. Content, right icon and left icon are added in that order, each only when its name (and,
 * for icons, its size) is present.
 */
package com.talnora.invite.ui.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.utils.BitmapUtil;

/***
 * 按钮的封装
 * 
 * 
 */
public class BaseButtonView extends BaseRelativeLayout {

	/**
	 * Button types decide which side icons init adds: LEFT adds only the left icon and also pins
	 * the text to the right, RIGHT adds only the right icon, and ALL adds both; the default 0 adds
	 * neither and gives an image centre piece a 2-pixel margin.
	 */
	public static final int BUTTON_TYPE_LEFT = 1;
	public static final int BUTTON_TYPE_RIGHT = 2;
	public static final int BUTTON_TYPE_ALL = 3;

	private int mBtnType;
	/**
	 * Icon and content sizes are read as {width, height} in pixels, so an array passed to a size
	 * setter must hold at least two entries, since init indexes [0] and [1].
	 */
	private int[] mLeftSize;
	private int[] mRightSize;
	private int[] mContentSize;

	/**
	 * mContentName is a string resource name when the button is text and a drawable name when it
	 * is an image; init adds no centre piece while it is null.
	 */
	private String mContentName;
	private String mLeftName;
	private String mRightName;

	private TextView contentIV;
	private ImageView contentIm;
	private ImageView leftIV;
	private ImageView rightIV;

	/**
	 * Red, green and blue channels passed to Color.rgb, so the array needs three entries, each
	 * from 0 to 255.
	 */
	private int[] textColor = { 255, 255, 255 }; // 文本颜色
	private boolean isShow;
	private boolean idNomarginSiz ;// 去掉文字间隔
	private boolean isright = false; //文字是否向右边
	/**
	 * Any non-null value, whatever its content, switches the centre piece from text to an image
	 * drawn from mContentName.
	 */
	private String ImagetoNull = null; //图片为空就为文字button
	
	public BaseButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseButtonView(Context context) {
		super(context);
	}

	public int[] getTextColor() {
		return textColor;
	}

	public void setTextColor(int[] textColor) {
		this.textColor = textColor;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isIdNomarginSiz() {
		return idNomarginSiz;
	}

	public void setIdNomarginSiz(boolean idNomarginSiz) {
		this.idNomarginSiz = idNomarginSiz;
	}

	public boolean getIsright() {
		return isright;
	}

	public void setIsright(boolean isright) {
		this.isright = isright;
	}

	public String getImagetoNull() {
		return ImagetoNull;
	}

	public void setImagetoNull(String imagetoNull) {
		ImagetoNull = imagetoNull;
	}
	
	/**
	 * 更新本身视图
	 */
	public void invalidateView() {
		// Children are created only here; init adds fresh views each time it runs and does not
		// remove ones added earlier.
		init();
	}

	private void init() {
		if (mContentName != null) {

			LayoutParams params;
			if (getImagetoNull() == null) {
				contentIV = new TextView(mContext);

				// The label is looked up by resource name through createString rather than shown
				// as given.
				contentIV.setText(createString(mContentName));

				contentIV.setGravity(Gravity.CENTER_HORIZONTAL);
				// isright wins over idNomarginSiz: a right-shifted label gets only a left padding
				// of twice marginSize; otherwise both sides get marginSize unless the no-margin
				// flag is set.
				if (getIsright()) {
					contentIV.setPadding(marginSize * 2, 0, 0, 0);
				}else if(!isIdNomarginSiz()){
					contentIV.setPadding(marginSize, 0, marginSize, 0);
				}
				
				// Only on devices flagged as phones is the size fixed at 12sp; otherwise the
				// TextView keeps its default size.
				if (isPhone) {
					contentIV.setTextSize(12F);
				}
				contentIV.setTextColor(Color.rgb(textColor[0], textColor[1],
						textColor[2]));

				contentIV.getPaint().setFakeBoldText(true);

				params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// With a left icon the label is pinned to the parent's right edge and vertically
				// centred, leaving the left side for the icon; every other type centres it.
				if (mBtnType == BUTTON_TYPE_LEFT) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				addView(contentIV, params);
			} else {
				contentIm = new ImageView(mContext);
				contentIm.setBackgroundResource(BitmapUtil.createDrawable(
						mContext, mContentName));
				// Without a usable content size the image wraps its drawable.
				if (mContentSize == null || mContentSize.length == 0) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				} else {
					params = new LayoutParams(mContentSize[0],
							mContentSize[1]);
				}
				// Type 0 is the value held before setBtnType is called.
				if (mBtnType == 0) {
					params.setMargins(2, 2, 2, 2);
				}
				addView(contentIm, params);
			}
		}

		if (mBtnType == BUTTON_TYPE_RIGHT || mBtnType == BUTTON_TYPE_ALL) {
			// Both the name and the size must be set; an icon with only one of them is skipped
			// silently.
			if (mRightName != null && mRightSize != null) {
				rightIV = new ImageView(mContext);
				rightIV.setBackgroundResource(BitmapUtil.createDrawable(
						mContext, mRightName));
				LayoutParams rightParams = new LayoutParams(
						mRightSize[0], mRightSize[1]);
				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rightParams.rightMargin = marginSize;
				addView(rightIV, rightParams);
			}
		}
		if (mBtnType == BUTTON_TYPE_LEFT || mBtnType == BUTTON_TYPE_ALL) {
			if (mLeftName != null && mLeftSize != null) {
				leftIV = new ImageView(mContext);
				leftIV.setBackgroundResource(BitmapUtil.createDrawable(
						mContext, mLeftName));
				LayoutParams params = new LayoutParams(
						mLeftSize[0], mLeftSize[1]);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				// The left margin is 80% of marginSize truncated toward zero, e.g. marginSize 27
				// gives 21.6 and so 21 pixels.
				params.leftMargin = (int) (marginSize * 0.8);
				addView(leftIV, params);
			}
		}
	}

	/**
	 * 设置按钮样式
	 * 
	 * @param mBtnType
	 *            the mBtnType to set
	 */
	public void setBtnType(int mBtnType) {
		this.mBtnType = mBtnType;
	}

	/**
	 * 设置左边Iconsize
	 * 
	 * @param mLeftSize
	 *            the mLeftSize to set
	 */
	public void setLeftSize(int[] mLeftSize) {
		this.mLeftSize = mLeftSize;
	}

	/**
	 * 设置右边Iconsize
	 * 
	 * @param mRightSize
	 *            the mRightSize to set
	 */
	public void setRightSize(int[] mRightSize) {
		this.mRightSize = mRightSize;
	}

	/**
	 * 设置文字内容Iconsize
	 * 
	 * @param mContentSize
	 *            the mContentSize to set
	 */
	public void setContentSize(int[] mContentSize) {
		this.mContentSize = mContentSize;
	}

	/**
	 * 设置左边Iconname
	 * 
	 * @param mLeftName
	 *            the mLeftName to set
	 */
	public void setLeftName(String mLeftName) {
		this.mLeftName = mLeftName;
	}

	/**
	 * 设置文字内容Iconname
	 * 
	 * @param mContentName
	 *            the mContentName to set
	 */
	public void setContentName(String mContentName) {
		this.mContentName = mContentName;
	}

	/**
	 * 设置右边Iconname
	 * 
	 * @param mRightName
	 *            the mRightName to set
	 */
	public void setRightName(String mRightName) {
		this.mRightName = mRightName;
	}

	/**
	 * Returns null until invalidateView has built a text button, and stays null for image buttons.
	 */
	public TextView getcontentIV() {
		return contentIV;
	}

}
