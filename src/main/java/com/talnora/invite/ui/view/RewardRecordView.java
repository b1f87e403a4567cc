package com.talnora.invite.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.talnora.invite.utils.EfunInviteHelper;
import com.talnora.invite.utils.EfunUITextSize;
import com.talnora.invite.utils.EfunUiScreenUtil;

/***
 * 奖励记录界面：切换按钮、记录表格和说明文字
 */
public class RewardRecordView extends BaseLinearLayout {
    /**
     * Fields are reused across initLayout() calls rather than recreated.
     */
    private LinearLayout linearLayout, biaogeLinearLayout,tabletitleLinearLayout,shuomingLinearLayout;
    private RelativeLayout relativeLayout,relativeLayout1,relativeLayout2,relativeLayout3,relativeLayout4;
    private TextView textView,textView1,textView2,textView3,textViewTime,textViewName,textViewAward,textViewSerial,textViewOper,shuomingTextView,shuoming1TextView;
    private ImageView imageView,imageView2,imageView3,imageView4;
    private ListView listView;
    private LinearLayout.LayoutParams params;
    private RelativeLayout.LayoutParams layoutParams;
    private String activitycode = "";
    /**
     * init() must precede initLayout(), which only arranges the views init() builds.
     */
    public RewardRecordView(Context context) {
        super(context);
        init();
        initLayout(mWidth, mHeight);
    }

    public RewardRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initLayout(mWidth, mHeight);
    }
    
    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);

        // The activity code is read once, here. The serial column's visibility is therefore fixed
        // for the life of this view.
        activitycode = EfunInviteHelper.getActivityCodeRank(mContext);

        linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        textView = new TextView(mContext);
        textView.setTextColor(Color.rgb(116, 116, 116));
        textView.setText(createString("com_talnora_invite_head_task_invite_your_reward"));
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);

        textView2 = new TextView(mContext);
        textView2.setTextColor(Color.WHITE);
        textView2.setGravity(Gravity.CENTER);
        textView2.setBackgroundResource(createDrawable("efun_social_award_check_share_button"));
        textView2.setText( createString("com_talnora_invite_activity_main_head_reward_invite"));

        textView3 = new TextView(mContext);
        textView3.setTextColor(Color.WHITE);
        textView3.setGravity(Gravity.CENTER);
        textView3.setBackgroundResource(createDrawable("efun_social_award_check_share_button"));
        textView3.setText( createString("com_talnora_invite_activity_main_head_reward_share"));

        textView1 = new TextView(mContext);
        textView1.setTextColor(Color.WHITE);
        textView1.setBackgroundResource(createDrawable("efun_social_award_check_share_button"));
        textView1.setText( createString("com_talnora_invite_activity_main_head_pay_reward"));
        textView1.setGravity(Gravity.CENTER);



        biaogeLinearLayout = new LinearLayout(mContext);
        biaogeLinearLayout.setOrientation(LinearLayout.VERTICAL);



        tabletitleLinearLayout = new LinearLayout(mContext);


        //表格头
        relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));

        textViewTime = new TextView(mContext);
        textViewTime.setTextColor(Color.WHITE);
        textViewTime.setText( createString("com_talnora_invite_activity_main_head_reward_time"));
        textViewTime.setGravity(Gravity.CENTER);

        imageView = new ImageView(mContext);
        imageView.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        relativeLayout1 = new RelativeLayout(mContext);
        relativeLayout1.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));

        textViewName = new TextView(mContext);
        textViewName.setTextColor(Color.WHITE);
        textViewName.setText( createString("com_talnora_invite_activity_main_head_reward_name"));
        textViewName.setGravity(Gravity.CENTER);

        imageView2 = new ImageView(mContext);
        imageView2.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        relativeLayout2 = new RelativeLayout(mContext);
        relativeLayout2.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));


        textViewAward = new TextView(mContext);
        textViewAward.setTextColor(Color.WHITE);
        textViewAward.setText( createString("com_talnora_invite_activity_main_head_reward_items"));
        textViewAward.setGravity(Gravity.CENTER);

        imageView3 = new ImageView(mContext);
        imageView3.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        relativeLayout3 = new RelativeLayout(mContext);
        relativeLayout3.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));
        // The serial-number column is shown only for "SerialFbRank". A GONE cell takes no share of
        // the weight, so the other four columns split the width. equals() needs a non-null code
        // from the helper.
        if (!activitycode.equals("SerialFbRank")){
            relativeLayout3.setVisibility(View.GONE);
        }

        textViewSerial = new TextView(mContext);
        textViewSerial.setTextColor(Color.WHITE);
        textViewSerial.setText( createString("com_talnora_invite_activity_main_head_reward_number"));
        textViewSerial.setGravity(Gravity.CENTER);

        imageView4 = new ImageView(mContext);
        imageView4.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        relativeLayout4 = new RelativeLayout(mContext);
        relativeLayout4.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));

        textViewOper = new TextView(mContext);
        textViewOper.setTextColor(Color.WHITE);
        textViewOper.setText( createString("com_talnora_invite_activity_main_head_reward_operate"));
        textViewOper.setGravity(Gravity.CENTER);

        listView = new ListView(mContext);
        listView.setDivider(getResources().getDrawable(createDrawable("efun_social_award_check_horizotal_seperator")));
        // Integer division: a marginSize of 30 gives a 5px divider, and any marginSize below 6
        // gives 0, so no divider is drawn.
        listView.setDividerHeight(marginSize / 6);

        shuomingLinearLayout = new LinearLayout(mContext);
        shuomingLinearLayout.setOrientation(LinearLayout.VERTICAL);

        shuomingTextView = new TextView(mContext);
        shuomingTextView.setTextColor(Color.rgb(62, 62, 62));
        shuomingTextView.setText( createString("com_talnora_invite_activity_main_head_reward_instructions1"));
        shuomingTextView.getPaint().setFakeBoldText(true);

        shuoming1TextView = new TextView(mContext);
        shuoming1TextView.setTextColor(Color.rgb(62, 62, 62));
        shuoming1TextView.setText( createString("com_talnora_invite_activity_main_head_reward_instructions2"));
        shuoming1TextView.getPaint().setFakeBoldText(true);

    }

    /**
     * The parameters shadow the base-class size fields. Every height below is a fraction of the
     * height passed in, and the method is re-entrant because each container is emptied before
     * being refilled.
     */
    public void initLayout(int mWidth, int mHeight) {
        this.removeAllViews();
        boolean isPort = true;
        if (mWidth > mHeight) {
            isPort = false;// 横屏
        } else {
            isPort = true; // 竖屏
        }

        linearLayout.removeAllViews();
        if (isPort) {
            // The tab row is 1920*0.05 = 96px tall in portrait, or 1080*0.1 = 108px in landscape.
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.05));
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.1));
        }
        params.topMargin = marginSize;
        this.addView(linearLayout, params);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        linearLayout.addView(textView, params);

        if (isPort) {
            // One params object is shared by all three tabs. They are added in the order invite,
            // share, pay reward, i.e. textView2, textView3, textView1.
            params = new LinearLayout.LayoutParams((int) (mHeight * 0.11), LayoutParams.MATCH_PARENT);
        } else {
            params = new LinearLayout.LayoutParams((int) (mHeight * 0.2), LayoutParams.MATCH_PARENT);
        }
        params.leftMargin = marginSize / 2;
        linearLayout.addView(textView2, params);
        linearLayout.addView(textView3, params);
        linearLayout.addView(textView1, params);


        biaogeLinearLayout.removeAllViews();
        if (isPort) {
            // The table has a fixed height: 1920*0.29 = 556px in portrait, or 1080*0.39 = 421px in
            // landscape. The list scrolls inside whatever space the header leaves.
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.29));
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.39));
        }
        params.topMargin = marginSize;
        params.rightMargin = marginSize;
        this.addView(biaogeLinearLayout, params);



        tabletitleLinearLayout.removeAllViews();
        if (isPort) {
            // Header height: 96px at a height of 1920 in portrait, or 1080*0.065 = 70px in
            // landscape.
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.05));
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.065));
        }
        biaogeLinearLayout.addView(tabletitleLinearLayout, params);

        relativeLayout.removeAllViews();
        // All header cells use MATCH_PARENT with equal weight 1.0, so each visible cell gets an
        // equal share of the row width.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(relativeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout.addView(textViewTime,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The white separator sits on the right edge of each cell, drawing the column line before
        // the next cell.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(imageView,layoutParams);

        relativeLayout1.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(relativeLayout1, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout1.addView(textViewName,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout1.addView(imageView2,layoutParams);

        relativeLayout2.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(relativeLayout2, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout2.addView(textViewAward,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout2.addView(imageView3,layoutParams);

        relativeLayout3.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(relativeLayout3, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout3.addView(textViewSerial,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout3.addView(imageView4,layoutParams);

        // The last column has no separator, since nothing follows it on the right.
        relativeLayout4.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(relativeLayout4, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout4.addView(textViewOper,params);



        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The list fills the table height left under the header. In portrait at 1920 that is 556 -
        // 96 = 460px for rows.
        biaogeLinearLayout.addView(listView,params);


        shuomingLinearLayout.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The explanation block takes whatever vertical space remains below the table.
        this.addView(shuomingLinearLayout,params);
        shuomingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,   EfunUITextSize.getTextSizeByPX(mContext, 49f));
        shuoming1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,   EfunUITextSize.getTextSizeByPX(mContext, 49f));
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shuomingLinearLayout.addView(shuomingTextView,params);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shuomingLinearLayout.addView(shuoming1TextView,params);
    }


    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mContext must be an Activity, otherwise this cast throws. The sizes are re-read after
        // rotation.
        mScreen = new EfunUiScreenUtil((Activity) mContext);
        initLayout(mScreen.getPxWidth(), mScreen.getPxHeight());
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * textView1 is the pay-reward tab, textView2 the invite tab, and textView3 the share tab.
     */
    public TextView getTextView1() {
        return textView1;
    }

    public TextView getTextView2() {
        return textView2;
    }

    public TextView getTextView3() {
        return textView3;
    }
}
