/*
 * Builds the invite screen: a two-column friend grid above a bottom bar with a select-all icon,
 * its label and a send button on the right. init creates the widgets once, and initLayout clears
 * and re-adds them sized to a 9:16 box fitted inside the screen. onConfigurationChanged reruns
 * that layout with fresh screen sizes. Callers reach the grid, the select-all icon and the send
 * button through getters.
 */
package com.talnora.invite.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.talnora.invite.utils.EfunUITextSize;
import com.talnora.invite.utils.EfunUiScreenUtil;

/**
 * 
 * @功能说明:邀请界面UI
 *
 */
public class InvitefriendView extends BaseLinearLayout{
	private GridView gridView;
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout;
	private ImageView imageView;
	private Button invite_btn;
	private TextView textView;
	/**
	 * Holds mHeight as it was just after the super constructor, and it is not updated on rotation.
	 */
	public int iHeight = mHeight;
	public InvitefriendView(Context context) {
		super(context);
		init();
		initLayout(mWidth,mHeight);
	}

	public InvitefriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This constructor does not call initLayout, so the view has no children until initLayout
		// is called.
		init();
	}
	/**
	 * 界面控件初始化
	 */
	@SuppressLint("NewApi")
	public void init(){
		setOrientation(LinearLayout.VERTICAL);
		/**好友列表的显示*/
		gridView = new GridView(mContext);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(2);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		/**底部全选和邀请操作的relativelayout*/
		relativeLayout = new RelativeLayout(mContext);
		linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		/**全选操作button*/
		imageView = new ImageView(mContext);
		imageView.setBackgroundResource(createDrawable("efun_social_select_all_friends_unchecked"));
		textView = new TextView(mContext);
		textView.setText(createString("com_talnora_invite_invite_selectall"));
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.getPaint().setFakeBoldText(true);
		/**向FB发送消息的button*/
		invite_btn = new Button(mContext);
		invite_btn.setText(createString("com_talnora_invite_invite_send"));
		invite_btn.setBackgroundResource(createDrawable("efun_social_send_invitation_normal"));
		invite_btn.setTextColor(Color.WHITE);
		invite_btn.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * 更新布局大小
	 * @param sWidth
	 * @param sHeight
	 */
	public void initLayout(int sWidth,int sHeight){
		removeAllViews();
		
		boolean isPortrait = sWidth<=sHeight;

		int vWidth;
		int vHeight;
		if (isPortrait) {
			// The same 9:16 fit as the reward view: portrait 1080x1920 gives 17280 > 17280, which
			// is false, so vWidth = 1920*9/16 = 1080.
			if ((sHeight * 9) > (sWidth * 16)) {
				vWidth = sWidth;
				vHeight = sHeight;
			} else {
				vHeight = sHeight;
				vWidth = vHeight * 9 / 16;

			}
		} else {
			if ((sWidth * 9) > (sHeight * 16)) {
				vHeight = sHeight ;
				vWidth = vHeight * 16 / 9;
			} else {
				vWidth = sWidth ;
				vHeight = sHeight;

			}
		}
		
		int marginSize = 0;
		if(isPortrait){
			marginSize = vWidth / 20 ;
		}else{
			marginSize = vWidth / 50 ;
		}
		
		// The rows of the grid are spaced one full margin apart, for example 54 px for a 1080 px
		// portrait width.
		gridView.setVerticalSpacing(marginSize);
		// Weight 1 lets the grid take the height left over after the fixed-height bottom bar that
		// is added after it.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		// The bottom gap is a third of the margin, so a 54 px margin gives 18 px.
		params.setMargins(0, marginSize, 0, marginSize / 3);
		this.addView(gridView, params);
		if(isPortrait){
			// The bottom bar is 10% of the fitted height in portrait and 12% in landscape, so 1920
			// gives 192 px.
			params = new LayoutParams(LayoutParams.FILL_PARENT, (int)(vHeight*0.1));
		}
		else{
			params = new LayoutParams(LayoutParams.FILL_PARENT, (int)(vHeight*0.12));
		}
		
		relativeLayout.removeAllViews();
		addView(relativeLayout, params);
		android.widget.RelativeLayout.LayoutParams linear = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The icon, label and button group is pinned to the right edge of the bar.
		linear.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linearLayout.removeAllViews();
		relativeLayout.addView(linearLayout, linear);
		
		// Both branches give the same square of twice the margin, for example 108 px in portrait
		// at 1080 px wide.
		if(isPortrait){
			params = new LinearLayout.LayoutParams( marginSize* 2, marginSize * 2);
		}
		else{
			params = new LinearLayout.LayoutParams(marginSize * 2,marginSize * 2);
		}
		params.topMargin = marginSize/2;
		linearLayout.addView(imageView, params);
		
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.leftMargin = marginSize/2;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, EfunUITextSize.getTextSizeByPX(mContext , 36));
		linearLayout.addView(textView, params);
		
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		params.leftMargin = marginSize;
		// The send button sits one margin from the label and two margins from the right edge.
		params.rightMargin = marginSize * 2;
		invite_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, EfunUITextSize.getTextSizeByPX(mContext , 36));
		linearLayout.addView(invite_btn,params);
	}
	
	/**
	 * 
	 * @功能说明:获取Gridview控件
	 * @return GridView
	 *
	 */
	public GridView getGridView(){
		return this.gridView;
	}
	
	/**
	 * @功能说明:获取全选按钮控件
	 * @return ImageView
	 */
	public ImageView getImageView(){
		return this.imageView;
	}
	
	/**
	 * @功能说明:获取发送消息控件
	 * @return Button
	 */
	public Button getInvitebtn(){
		return this.invite_btn;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-reads the screen size from the activity after rotation and lays out again; the cast
		// needs mContext to be an Activity.
		mScreen = new EfunUiScreenUtil((Activity)mContext);
		initLayout(mScreen.getPxWidth(), mScreen.getPxHeight());
	}
}
