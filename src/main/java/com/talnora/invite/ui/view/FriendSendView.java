/*
 * Builds the reward screen layout: a header row with the total invite count beside a red block, a
 * tips label, and a two-column friend grid. The red block holds a scrolling reward line on top and
 * the daily invite count below. The constructor creates the widgets once in init, then sizes and
 * attaches them in initLayout. initLayout clears and re-adds every child, so
 * onConfigurationChanged can rerun it with new screen sizes. The fragment fills the widgets
 * through the getters.
 */
package com.talnora.invite.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.talnora.invite.utils.EfunUITextSize;
import com.talnora.invite.utils.EfunUiScreenUtil;

/**
 * 
 * @功能说明:奖励界面 view
 *
 */
public class FriendSendView extends BaseLinearLayout{

	private GridView gridView;
	private LinearLayout linearLayout;
	private TextView inviteCount_tex;
	private RelativeLayout rewardRelativeLayout;
	private TextView sendReward,send_tex,txtTips;
	/**
	 * Copies mHeight when the field initializers run, right after the super constructor, and
	 * neither initLayout nor onConfigurationChanged changes it afterwards.
	 */
	public int iHeight = mHeight;
	public FriendSendView(Context context) {
		super(context);
		// init has to come first, since initLayout attaches the widgets that init creates.
		init();
		initLayout(mWidth, mHeight);
	}

	public FriendSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initLayout(mWidth, mHeight);
	}
	
	/**
	 * 界面控件初始化
	 */
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		/**邀请好友的数量*/
		inviteCount_tex = new TextView(mContext);
		inviteCount_tex.setText("");
		inviteCount_tex.setPadding(0, 0, 0, 0);
		inviteCount_tex.setBackgroundColor(Color.rgb(116, 204, 231));
		inviteCount_tex.setTextColor(Color.rgb(193, 230, 243));
		inviteCount_tex.getPaint().setFakeBoldText(true);
		inviteCount_tex.setGravity(Gravity.CENTER);
		/**显示发送奖励文本*/
		rewardRelativeLayout = new RelativeLayout(mContext);
		rewardRelativeLayout.setBackgroundColor(Color.rgb(247, 90, 83));
		// Single line, MARQUEE ellipsize, horizontal scrolling and focusability are the settings a
		// TextView marquee uses to scroll long reward text.
		sendReward = new MarqueeTextView(mContext);
		sendReward.setText("");
		sendReward.setSingleLine();
		sendReward.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		sendReward.setFocusable(true);
		sendReward.setFocusableInTouchMode(true);
		sendReward.setHorizontallyScrolling(true);
		sendReward.setTextColor(Color.rgb(193, 230, 243));
		sendReward.getPaint().setFakeBoldText(true);
		sendReward.setGravity(Gravity.CENTER);
		sendReward.setPadding(0, 0, 0, 0);
		/**当日已邀请好友的数量*/
		send_tex = new TextView(mContext);
		send_tex.setText(createString("com_talnora_invite_head_day_invite"));
		send_tex.getPaint().setFakeBoldText(true);
		send_tex.setTextColor(Color.rgb(193, 230, 243));
		send_tex.setGravity(Gravity.CENTER);
		send_tex.setPadding(0, 0, 0, 0);
		send_tex.setSingleLine();
		/**显示可领取奖励提示的文本*/
		txtTips = new TextView(mContext);
		txtTips.setBackgroundResource(createDrawable("efun_social_reward_label_justnow"));
		txtTips.setText(createString("efun_invite_no_send_frind_reward"));
		txtTips.getPaint().setFakeBoldText(true);
		txtTips.setPadding(0, 0, 0, 0);
		txtTips.setTextColor(Color.rgb(240, 120, 31));
		txtTips.setGravity(Gravity.CENTER);
		/**好友列表的显示*/
		gridView = new GridView(mContext);
		// Two columns; the spacing between rows is set per layout pass in initLayout.
		gridView.setNumColumns(2);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void initLayout(int sWidth,int sHeight){
		removeAllViews();
		// A square screen counts as portrait.
		boolean isPortrait = sWidth<=sHeight;
		int vWidth;
		int vHeight;
		// Fits a 9:16 box inside the screen: portrait 1200x1600 fails 14400 > 19200, so vWidth =
		// 1600*9/16 = 900; landscape 2400x1080 passes 21600 > 17280, so vWidth = 1080*16/9 = 1920.
		if (isPortrait) {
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
		// The margin scales with the fitted width: portrait 1080/20 = 54, landscape 1920/50 = 38.
		int marginSize = 0;
		if(isPortrait){
			marginSize = vWidth / 20 ;
		}else{
			marginSize = vWidth / 50 ;
		}
		
		LayoutParams params;
		if (isPortrait) {
			// The header is 6.5% of the fitted height in portrait and 9.5% in landscape, so 1920
			// gives 124 px and 1080 gives 102 px.
			params = new LayoutParams(LayoutParams.FILL_PARENT, (int)(vHeight*0.065));
		}else{
			params = new LayoutParams(LayoutParams.FILL_PARENT, (int)(vHeight*0.095));
		}
		params.topMargin = marginSize;
		params.leftMargin = marginSize;
		params.rightMargin = marginSize;
		// Child containers are emptied before reuse, because a view that still has a parent cannot
		// be added again on a second layout pass.
		linearLayout.removeAllViews();
		addView(linearLayout, params);
		
		// The two header cells share these params, and their equal weight of 1 splits the row
		// evenly.
		LayoutParams textParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		textParams.leftMargin = marginSize;
		textParams.rightMargin = marginSize;
		/**邀请好友的数量*/
		inviteCount_tex.setTextSize(TypedValue.COMPLEX_UNIT_PX,EfunUITextSize.getTextSizeByPX(mContext, 42));
		linearLayout.addView(inviteCount_tex,textParams);
		rewardRelativeLayout.removeAllViews();
		linearLayout.addView(rewardRelativeLayout,textParams);
		//显示奖励的文字
		android.widget.RelativeLayout.LayoutParams rParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// Inside the red block the reward line is pinned to the top and the daily count to the
		// bottom.
		rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sendReward.setTextSize(TypedValue.COMPLEX_UNIT_PX,EfunUITextSize.getTextSizeByPX(mContext,42));
		rewardRelativeLayout.addView(sendReward,rParams);
		//当日已邀请好友的数量
		android.widget.RelativeLayout.LayoutParams rParams1 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		send_tex.setTextSize(TypedValue.COMPLEX_UNIT_PX, EfunUITextSize.getTextSizeByPX(mContext,49));
		rewardRelativeLayout.addView(send_tex, rParams1);
		//奖励模块
		LayoutParams lay = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lay.topMargin = marginSize;
		// The tips label is inset twice as far as the header.
		lay.leftMargin = marginSize * 2;
		lay.rightMargin = marginSize * 2;
		addView(txtTips,lay);
		//好友列表
		LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The grid gets side margins only in landscape; in portrait it spans the full width.
		if(!isPortrait){
			params2.leftMargin = marginSize;
			params2.rightMargin = marginSize;
		}
		params2.topMargin = marginSize;
		params2.bottomMargin = marginSize;
		gridView.setVerticalSpacing(marginSize / 2);
		addView(gridView, params2);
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
	 * 获取累计好友邀请数的文本框
	 * @return
	 */
	public TextView getInviteCount(){
		return this.inviteCount_tex;
	}
	
	/**
	 * 获取显示发送奖励的文本框
	 * @return
	 */
	public TextView getSendReward(){
		return this.sendReward;
	}
	
	public TextView getSendTex(){ return this.send_tex;}
	
	public TextView getTxtTips(){return this.txtTips;}
	
	@SuppressLint("NewApi")
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-reads the screen size from the activity, since the size read at construction is out
		// of date after rotation; the cast needs mContext to be an Activity.
		mScreen = new EfunUiScreenUtil((Activity) mContext);
		initLayout(mScreen.getPxWidth(), mScreen.getPxHeight());
	}
	

}
