/*
 * Builds a reward record screen as a vertical stack: a row with a title and three tab labels, a
 * fixed-height table with a header row above a ListView, and two lines of instructions. init()
 * creates every view once and sets its fixed colours and texts. It also reads an activity code
 * that decides whether the serial-number column is shown. initLayout() detaches and re-adds all of
 * them with sizes taken as fractions of the given screen height. The constructors run init and
 * then initLayout with the inherited size fields, and onConfigurationChanged reruns initLayout
 * with the new screen size.
 */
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
    private LinearLayout linearLayout, tableLinearLayout,tabletitleLinearLayout,instructionsLinearLayout;
    private RelativeLayout timeRelativeLayout,nameRelativeLayout,awardRelativeLayout,serialRelativeLayout,operateRelativeLayout;
    private TextView textViewTitle,textViewPayReward,textViewInviteReward,textViewShareReward,textViewTime,textViewName,textViewAward,textViewSerial,textViewOper,instructions1TextView,instructions2TextView;
    private ImageView imageViewTime,imageViewName,imageViewAward,imageViewSerial;
    private ListView listView;
    /**
     * Scratch params reused through initLayout. Each addView keeps the object it was given, so
     * assigning a new one to this field later does not change views already added.
     */
    private LinearLayout.LayoutParams params;
    private RelativeLayout.LayoutParams layoutParams;
    private String activitycode = "";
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

        // The helper's result must not be null, because equals is called on it when the serial
        // column is set up.
        activitycode = EfunInviteHelper.getActivityCodeRank(mContext);

        linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        textViewTitle = new TextView(mContext);
        textViewTitle.setTextColor(Color.rgb(116, 116, 116));
        textViewTitle.setText(createString("com_talnora_invite_head_task_invite_your_reward"));
        textViewTitle.getPaint().setFakeBoldText(true);
        textViewTitle.setGravity(Gravity.CENTER);

        textViewInviteReward = new TextView(mContext);
        textViewInviteReward.setTextColor(Color.WHITE);
        textViewInviteReward.setGravity(Gravity.CENTER);
        textViewInviteReward.setBackgroundResource(createDrawable("efun_social_award_check_share_button"));
        textViewInviteReward.setText( createString("com_talnora_invite_activity_main_head_reward_invite"));

        textViewShareReward = new TextView(mContext);
        textViewShareReward.setTextColor(Color.WHITE);
        textViewShareReward.setGravity(Gravity.CENTER);
        textViewShareReward.setBackgroundResource(createDrawable("efun_social_award_check_share_button"));
        textViewShareReward.setText( createString("com_talnora_invite_activity_main_head_reward_share"));

        textViewPayReward = new TextView(mContext);
        textViewPayReward.setTextColor(Color.WHITE);
        textViewPayReward.setBackgroundResource(createDrawable("efun_social_award_check_share_button"));
        textViewPayReward.setText( createString("com_talnora_invite_activity_main_head_pay_reward"));
        textViewPayReward.setGravity(Gravity.CENTER);



        tableLinearLayout = new LinearLayout(mContext);
        tableLinearLayout.setOrientation(LinearLayout.VERTICAL);



        tabletitleLinearLayout = new LinearLayout(mContext);


        //表格头
        timeRelativeLayout = new RelativeLayout(mContext);
        timeRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));

        textViewTime = new TextView(mContext);
        textViewTime.setTextColor(Color.WHITE);
        textViewTime.setText( createString("com_talnora_invite_activity_main_head_reward_time"));
        textViewTime.setGravity(Gravity.CENTER);

        imageViewTime = new ImageView(mContext);
        imageViewTime.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        nameRelativeLayout = new RelativeLayout(mContext);
        nameRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));

        textViewName = new TextView(mContext);
        textViewName.setTextColor(Color.WHITE);
        textViewName.setText( createString("com_talnora_invite_activity_main_head_reward_name"));
        textViewName.setGravity(Gravity.CENTER);

        imageViewName = new ImageView(mContext);
        imageViewName.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        awardRelativeLayout = new RelativeLayout(mContext);
        awardRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));


        textViewAward = new TextView(mContext);
        textViewAward.setTextColor(Color.WHITE);
        textViewAward.setText( createString("com_talnora_invite_activity_main_head_reward_items"));
        textViewAward.setGravity(Gravity.CENTER);

        imageViewAward = new ImageView(mContext);
        imageViewAward.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        serialRelativeLayout = new RelativeLayout(mContext);
        serialRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));
        // The serial header is hidden unless the code is exactly "SerialFbRank" (case-sensitive).
        // A GONE cell is skipped when the header row shares out its width, so the other four cells
        // widen to fill it.
        if (!activitycode.equals("SerialFbRank")){
            serialRelativeLayout.setVisibility(View.GONE);
        }

        textViewSerial = new TextView(mContext);
        textViewSerial.setTextColor(Color.WHITE);
        textViewSerial.setText( createString("com_talnora_invite_activity_main_head_reward_number"));
        textViewSerial.setGravity(Gravity.CENTER);

        imageViewSerial = new ImageView(mContext);
        imageViewSerial.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_white"));

        operateRelativeLayout = new RelativeLayout(mContext);
        operateRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_header"));

        textViewOper = new TextView(mContext);
        textViewOper.setTextColor(Color.WHITE);
        textViewOper.setText( createString("com_talnora_invite_activity_main_head_reward_operate"));
        textViewOper.setGravity(Gravity.CENTER);

        listView = new ListView(mContext);
        listView.setDivider(getResources().getDrawable(createDrawable("efun_social_award_check_horizotal_seperator")));
        // The divider between list rows is set only here, so initLayout never changes it.
        listView.setDividerHeight(marginSize / 6);

        instructionsLinearLayout = new LinearLayout(mContext);
        instructionsLinearLayout.setOrientation(LinearLayout.VERTICAL);

        instructions1TextView = new TextView(mContext);
        instructions1TextView.setTextColor(Color.rgb(62, 62, 62));
        instructions1TextView.setText( createString("com_talnora_invite_activity_main_head_reward_instructions1"));
        instructions1TextView.getPaint().setFakeBoldText(true);

        instructions2TextView = new TextView(mContext);
        instructions2TextView.setTextColor(Color.rgb(62, 62, 62));
        instructions2TextView.setText( createString("com_talnora_invite_activity_main_head_reward_instructions2"));
        instructions2TextView.getPaint().setFakeBoldText(true);

    }

    /**
     * The parameters mWidth and mHeight shadow the inherited fields of the same names, so sizes
     * come from the values passed in. The constructors pass the fields, and onConfigurationChanged
     * passes the newly read screen size. A width equal to the height counts as portrait.
     */
    public void initLayout(int mWidth, int mHeight) {
        this.removeAllViews();
        boolean isPort = true;
        if (mWidth > mHeight) {
            isPort = false;// 横屏
        } else {
            isPort = true; // 竖屏
        }

        // Each container is emptied before its children are re-added, since addView throws
        // IllegalStateException for a view that still has a parent; this lets the method run again
        // on rotation.
        linearLayout.removeAllViews();
        // Tab row height is 5% of the screen height in portrait and 10% in landscape: a 1920 px
        // high portrait screen gives 96 px, and a 1080 px high landscape screen gives 108 px.
        if (isPort) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.05));
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.1));
        }
        params.topMargin = marginSize;
        this.addView(linearLayout, params);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        linearLayout.addView(textViewTitle, params);

        if (isPort) {
            // One params object is shared by all three tabs. They are added in the order invite,
            // share, pay reward.
            params = new LinearLayout.LayoutParams((int) (mHeight * 0.11), LayoutParams.MATCH_PARENT);
        } else {
            params = new LinearLayout.LayoutParams((int) (mHeight * 0.2), LayoutParams.MATCH_PARENT);
        }
        // Each tab sits marginSize/2 from its left neighbour. Tab width is 1920*0.11 = 211 px in
        // portrait and 1080*0.2 = 216 px in landscape.
        params.leftMargin = marginSize / 2;
        linearLayout.addView(textViewInviteReward, params);
        linearLayout.addView(textViewShareReward, params);
        linearLayout.addView(textViewPayReward, params);


        tableLinearLayout.removeAllViews();
        // Table height is fixed at 29% or 39% of the screen height: 556 px at 1920 in portrait,
        // 421 px at 1080 in landscape.
        if (isPort) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.29));
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.39));
        }
        params.topMargin = marginSize;
        params.rightMargin = marginSize;
        this.addView(tableLinearLayout, params);



        tabletitleLinearLayout.removeAllViews();
        // Header row height is 96 px at 1920 in portrait, or 70 px at 1080 in landscape
        // (1080*0.065 = 70.2).
        if (isPort) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.05));
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mHeight * 0.065));
        }
        tableLinearLayout.addView(tabletitleLinearLayout, params);

        timeRelativeLayout.removeAllViews();
        // Each header cell has MATCH_PARENT width and weight 1, so the extra width is negative and
        // is shared equally. With five cells in a 1000 px row, each is measured at 1000; the
        // surplus of -4000 is split as -800 each, leaving 200 px per cell.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(timeRelativeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The label fills the cell and centres its text. The separator is added after it, so it is
        // drawn above the label at the cell's right edge.
        timeRelativeLayout.addView(textViewTime,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeRelativeLayout.addView(imageViewTime,layoutParams);

        nameRelativeLayout.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(nameRelativeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        nameRelativeLayout.addView(textViewName,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nameRelativeLayout.addView(imageViewName,layoutParams);

        awardRelativeLayout.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(awardRelativeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        awardRelativeLayout.addView(textViewAward,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        awardRelativeLayout.addView(imageViewAward,layoutParams);

        serialRelativeLayout.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(serialRelativeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        serialRelativeLayout.addView(textViewSerial,params);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        serialRelativeLayout.addView(imageViewSerial,layoutParams);

        operateRelativeLayout.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        tabletitleLinearLayout.addView(operateRelativeLayout, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The operate cell is the last column and gets no separator image.
        operateRelativeLayout.addView(textViewOper,params);



        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added after the header with MATCH_PARENT height, the list gets the table height left
        // below the header: 556 - 96 = 460 px in portrait at 1920.
        tableLinearLayout.addView(listView,params);


        instructionsLinearLayout.removeAllViews();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last with MATCH_PARENT height, the instructions block takes whatever space is left
        // below the table.
        this.addView(instructionsLinearLayout,params);
        // Text sizes are reapplied in pixels on every layout pass, from a base of 49 passed
        // through EfunUITextSize.
        instructions1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,   EfunUITextSize.getTextSizeByPX(mContext, 49f));
        instructions2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,   EfunUITextSize.getTextSizeByPX(mContext, 49f));
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        instructionsLinearLayout.addView(instructions1TextView,params);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        instructionsLinearLayout.addView(instructions2TextView,params);
    }


    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The context is cast to Activity, so this view needs an Activity context or a
        // configuration change throws ClassCastException. Only initLayout reruns; the activity
        // code and texts from init are kept.
        mScreen = new EfunUiScreenUtil((Activity) mContext);
        initLayout(mScreen.getPxWidth(), mScreen.getPxHeight());
    }

    /**
     * The getters return the instances built in init, which initLayout re-adds rather than
     * replaces, so they stay valid across rotations.
     */
    public ListView getListView() {
        return listView;
    }

    public TextView getTextViewPayReward() {
        return textViewPayReward;
    }

    public TextView getTextViewInviteReward() {
        return textViewInviteReward;
    }

    public TextView getTextViewShareReward() {
        return textViewShareReward;
    }
}
