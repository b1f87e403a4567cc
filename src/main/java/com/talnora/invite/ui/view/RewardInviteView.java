/*
 * Builds a reward bar: an icon on the left, a bordered strip along the bottom with a scrolling
 * reward name, and a claim button and an invite button that share one slot on the right. init()
 * creates each child once and sets the parts of its look that do not depend on screen size.
 * initLayout() then sizes and places those same children from a screen width and height. The
 * constructor runs both in that order, and onConfigurationChanged reruns only initLayout with the
 * new screen size. Sizes come from vWidth, the width of the largest 9:16 (portrait) or 16:9
 * (landscape) box that fits the screen.
 */
package com.talnora.invite.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseRelativeLayout;
import com.talnora.invite.utils.EfunUITextSize;
import com.talnora.invite.utils.EfunUiScreenUtil;
import com.talnora.invite.utils.FBControls;

/***
 * 奖励栏：奖励图标、滚动显示的奖励名称、领取按钮和邀请按钮
 */
public class RewardInviteView extends BaseRelativeLayout {
    private RelativeLayout relativeLayout;
    /**
     * Claim button; it starts GONE, and initLayout places it in the same right-hand slot as the
     * invite button.
     */
    private Button buttonView;
    private MarqueeTextView textView;
    private ImageView imageView;
    private Button invitebuttonView;

    public RewardInviteView(Context context) {
        super(context);
        init();
        initLayout(mWidth, mHeight);
    }
    /**
     * Must run before initLayout, which only sizes and attaches the instances created here.
     */
    private void init() {
        imageView = new ImageView(mContext);
        imageView.setBackgroundResource(createDrawable("efun_social_reward_box_reward"));

        relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundResource(createDrawable("efun_social_reward_box_reward_border"));
        // Being clickable, the strip consumes touches on it instead of passing them to views
        // underneath.
        relativeLayout.setClickable(true);

        textView = new MarqueeTextView(mContext);
        textView.setTextColor(Color.BLACK);
        textView.setText(createString("efun_invite_task_one_phase_default_reward"));
        textView.setSingleLine(true);
        // A single line with marquee ellipsize and focusability lets an over-long reward name
        // scroll instead of being cut off; a standard TextView marquee runs only while the view is
        // focused or selected.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setFocusableInTouchMode(true);
        textView.setFocusable(true);
        textView.setHorizontallyScrolling(true);
        if (isPhone) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        buttonView = new Button(mContext);
        buttonView.setBackgroundResource(createDrawable("efun_social_reward_box_cell_yellow"));
        buttonView.setText(createString("com_talnora_invite_reward_claim"));
        buttonView.setTextColor(Color.WHITE);
        buttonView.setPadding(0, 0, 0, 0);
        buttonView.setVisibility(View.GONE);

        invitebuttonView = new Button(mContext);
        invitebuttonView.setBackgroundResource(createDrawable("efun_social_reward_box_cell_blue"));
        invitebuttonView.setText(createString("com_talnora_invite_head_task_invite"));
        invitebuttonView.setTextColor(Color.WHITE);
        invitebuttonView.setPadding(0, 0, 0, 0);
        if (isPhone&&FBControls.instance().getLanguageBean().toLowerCase().equals("en_id")){// 手机上语言为en_id时缩小邀请按钮字号
            // The one-argument setTextSize uses sp, so this is 9 sp, unlike the pixel sizes
            // applied in initLayout.
            invitebuttonView.setTextSize(9);
        }


    }

    /**
     * Detaches every child and re-adds it, so it can run again after a rotation; addView would
     * throw IllegalStateException for a child that still had a parent. A width equal to the height
     * counts as portrait.
     */
    public void initLayout(int sWidth, int sHeight) {
        this.removeAllViews();
        boolean isPort = true;
        if (sWidth > sHeight) {
            isPort = false;// 横屏
        } else {
            isPort = true; // 竖屏
        }
        int vWidth,vHeight;
        if (isPort) {
            // Portrait examples: 1080x2400 gives 21600 > 17280, so vWidth = 1080; 1080x1920 gives
            // 17280, which is not greater, so vWidth = 1920*9/16 = 1080.
            if (sHeight * 9 > sWidth * 16) {// 竖屏一般是9:16,以宽度为单位，即是：高度>宽度为单位/16*9
                vWidth = sWidth;
            } else {
                vHeight = sHeight;
                vWidth = vHeight * 9 / 16;
            }
        } else {
            // Landscape examples: 2400x1080 gives 21600 > 17280, so vWidth = 1080*16/9 = 1920;
            // 1920x1080 is not greater, so vWidth = 1920.
            if (sWidth * 9 > sHeight * 16) {// 横屏一般是16:9,以高度为单位，即是：宽度>高度为单位/9*16
                vHeight = sHeight;
                vWidth = vHeight * 16 / 9;
            } else {
                vWidth = sWidth;
            }
        }

        // 定义间距
        int margin;
        // Integer division: vWidth 1080 in portrait gives 54; vWidth 1920 in landscape gives 38.
        if (isPort) {
            margin = vWidth / 20;
        } else {
            margin = vWidth / 50;
        }

        relativeLayout.removeAllViews();
        RelativeLayout.LayoutParams params;
        // Strip height is 6% (portrait) or 3% (landscape) of vWidth, truncated: 1080 gives 64 px,
        // 1920 gives 57 px. The bottom margin is a fifth of margin, so 54 gives 10.
        if (isPort) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (vWidth * 0.06));
            params.setMargins(margin, 0, margin, margin/5);
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (vWidth * 0.03));
            params.setMargins(margin, 0, margin, margin/5);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(relativeLayout, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Side margins of twice margin (108 px at vWidth 1080) keep the centred text in from the
        // strip's ends.
        params.setMargins(margin*2, 0, margin*2, 0);
        // A phone keeps the reward text size that init() gave it.
        if (!isPhone) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, EfunUITextSize.getTextSizeByPX(mContext, 50f));
        }
        relativeLayout.addView(textView, params);


        if (isPort) {
            // Icon size in portrait at vWidth 1080 is 108x118 px, since 1080*0.11 = 118.8 is
            // truncated.
            params = new RelativeLayout.LayoutParams((int) (vWidth * 0.1), (int) (vWidth * 0.11));
        } else {
            params = new RelativeLayout.LayoutParams((int) (vWidth * 0.055),(int)( vWidth * 0.062) );
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.addView(imageView, params);

        if (isPort) {
            params = new RelativeLayout.LayoutParams((int) (vWidth * 0.115), (int) (vWidth * 0.1));
        } else {
            params = new RelativeLayout.LayoutParams((int) (vWidth * 0.07),(int)( vWidth * 0.062) );
        }
        // Both buttons get this same params object, so they occupy one right-hand slot, 124x108 px
        // in portrait at vWidth 1080. Invite is added after claim, so it is drawn on top when both
        // are visible.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,   EfunUITextSize.getTextSizeByPX(mContext, 49f));
        // A phone in en_id keeps the smaller invite text size that init() gave it.
        if (!(isPhone&&FBControls.instance().getLanguageBean().toLowerCase().equals("en_id"))) {
            invitebuttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,   EfunUITextSize.getTextSizeByPX(mContext, 49f));
        }
        this.addView(buttonView, params);
        this.addView(invitebuttonView, params);
    }

    /**
     * Each getter returns the instance built in init. initLayout re-adds those same instances, so
     * a reference a caller holds stays valid after a rotation.
     */
    public TextView getRewardNameTxt() {
        return textView;
    }

    public Button getRewardCliam() {
        return buttonView;
    }

    public Button getInvitebuttonView(){
        return invitebuttonView;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The context is cast to Activity, so this view must be created with an Activity context
        // or a configuration change throws ClassCastException. Only initLayout reruns, so text and
        // visibility set by callers are kept.
        mScreen = new EfunUiScreenUtil((Activity) mContext);
        initLayout(mScreen.getPxWidth(), mScreen.getPxHeight());
    }
}
