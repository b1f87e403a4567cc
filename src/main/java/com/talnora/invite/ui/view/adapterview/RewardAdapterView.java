/*
 * Builds one row of a reward record list as five side-by-side cells: time, reward, reward name,
 * serial and an action button. Each cell is a RelativeLayout with the cell-content background,
 * weight 1 in this layout and a gray vertical separator pinned to its right edge, so the row draws
 * as a table line. The activity code is read once in init, and the serial cell is hidden unless it
 * matches. The five public text views are left for the list adapter to fill, and only the time
 * cell gets a placeholder here.
 */
package com.talnora.invite.ui.view.adapterview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.talnora.invite.utils.EfunInviteHelper;

/**
 * @ClassName: RewardAdapterView
 * @Description: 邀请成功好友中Listview中每项数据的显示
 */
public class RewardAdapterView extends BaseLinearLayout {
    /**
     * Scratch params for children of the RelativeLayout cells, replaced with a new object before
     * each use.
     */
    private RelativeLayout.LayoutParams layoutParams;
    public TextView time_txt, reward_txt, rewardname_txt, serial_txt, operate_txt;
    /**
     * Scratch params for the cells added to this layout and for the text inside each cell; a fresh
     * object is made for every addView.
     */
    private LayoutParams params;
    /**
     * Empty until init reads the activity code; init calls equals on it, so the helper must return
     * a non-null value.
     */
    private String activitycode = "";

    public RewardAdapterView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Read as the record header reads it, so rows and header show the same columns.
        activitycode = EfunInviteHelper.getActivityCodeRank(mContext);
        RelativeLayout timeRelativeLayout = new RelativeLayout(mContext);
        timeRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_content"));
        // Weight 1 on every cell splits the row width evenly; a cell set to GONE drops out and the
        // others share its space, so with four visible cells each takes a quarter.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(timeRelativeLayout, params);

        time_txt = new TextView(mContext);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Placeholder text shown until the adapter sets a real date.
        time_txt.setText("MM-DD");
        time_txt.setTextColor(Color.rgb(38, 38, 38));
        time_txt.setGravity(Gravity.CENTER);
        timeRelativeLayout.addView(time_txt, params);

        ImageView time_img = new ImageView(mContext);
        // Wrap width with full height makes the separator a full-height bar, and
        // ALIGN_PARENT_RIGHT puts it on the cell's right edge, drawn over the text because it is
        // added after it.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        time_img.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_gray"));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeRelativeLayout.addView(time_img, layoutParams);

        RelativeLayout rewardRelativeLayout = new RelativeLayout(mContext);
        rewardRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_content"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(rewardRelativeLayout, params);

        // The reward text fills its cell and is centered; no text or size is set here, so the
        // adapter supplies the content.
        reward_txt = new TextView(mContext);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        reward_txt.setTextColor(Color.rgb(38, 38, 38));
        reward_txt.setGravity(Gravity.CENTER);
        rewardRelativeLayout.addView(reward_txt, params);

        ImageView reward_img = new ImageView(mContext);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        reward_img.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_gray"));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rewardRelativeLayout.addView(reward_img, layoutParams);

        RelativeLayout rewardnameRelativeLayout = new RelativeLayout(mContext);
        rewardnameRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_content"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(rewardnameRelativeLayout, params);

        rewardname_txt = new TextView(mContext);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rewardname_txt.setTextColor(Color.rgb(38, 38, 38));
        rewardname_txt.setGravity(Gravity.CENTER);
        rewardnameRelativeLayout.addView(rewardname_txt, params);

        ImageView rewardname_img = new ImageView(mContext);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        rewardname_img.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_gray"));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rewardnameRelativeLayout.addView(rewardname_img, layoutParams);

        RelativeLayout serialRelativeLayout = new RelativeLayout(mContext);
        serialRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_content"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(serialRelativeLayout, params);
        // The serial cell shows only for "SerialFbRank", as in the header of RewardRecordView.
        if (!activitycode.equals("SerialFbRank"))
            serialRelativeLayout.setVisibility(View.GONE);

        // The serial text and separator are still built when the cell is hidden, so serial_txt is
        // never null and the adapter can write to it either way.
        serial_txt = new TextView(mContext);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        serial_txt.setTextColor(Color.rgb(38, 38, 38));
        serial_txt.setGravity(Gravity.CENTER);
        serialRelativeLayout.addView(serial_txt, params);

        ImageView serial_img = new ImageView(mContext);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        serial_img.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_gray"));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        serialRelativeLayout.addView(serial_img, layoutParams);

        RelativeLayout opeRelativeLayout = new RelativeLayout(mContext);
        opeRelativeLayout.setBackgroundResource(createDrawable("efun_social_award_check_cell_content"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(opeRelativeLayout, params);

        operate_txt = new TextView(mContext);
        // The action text has the copy-button image as its background and wraps its content, so it
        // is at least the image's size and grows with any text the adapter sets; CENTER_IN_PARENT
        // keeps it in the middle of the cell.
        operate_txt.setBackgroundResource(createDrawable("efun_social_friend_award_copy_button"));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        operate_txt.setGravity(Gravity.CENTER);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        opeRelativeLayout.addView(operate_txt, layoutParams);

        // The last cell also gets a right separator, closing the row's right border.
        ImageView operate_img = new ImageView(mContext);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        operate_img.setBackgroundResource(createDrawable("efun_social_award_check_vertical_seperator_gray"));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        opeRelativeLayout.addView(operate_img, layoutParams);
    }

}
