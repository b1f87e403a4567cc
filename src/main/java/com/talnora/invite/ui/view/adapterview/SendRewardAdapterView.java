/*
 * Builds one row of a list where each entry shows a profile picture, a name and a send-gift
 * button, with a dashed line below. init creates the child views once. initLayout then clears this
 * layout and the inner strip and re-adds the same children with sizes derived from the given width
 * and height, and the constructor calls the two in that order. onConfigurationChanged repeats
 * initLayout so that the sizes are recomputed.
 */
package com.talnora.invite.ui.view.adapterview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.talnora.invite.ui.view.line.DashedLineView;
import com.facebook.efun.EfunProfilePictureView;

/**
 * @ClassName: SendRewardAdapterView
 * @Description: 邀请充值好友中Listview中每项数据的显示
 */
public class SendRewardAdapterView extends BaseLinearLayout {
    public LinearLayout fbLinearLayout;
    private LayoutParams params;
    public EfunProfilePictureView invite_fbicon;
    public TextView invite_fbname, send_txt;
    public ImageView invite_btn, line_ime;
    /**
     * Created once in init and re-added on every initLayout call, so its settings carry over from
     * one layout pass to the next.
     */
    private DashedLineView line_img;

    public SendRewardAdapterView(Context context) {
        super(context);
        init();
        initLayout(mWidth, mHeight);
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        fbLinearLayout = new LinearLayout(mContext);
        fbLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        invite_fbicon = new EfunProfilePictureView(mContext);

        invite_fbname = new TextView(mContext);
        invite_fbname.setText("");
        invite_fbname.setTextColor(Color.rgb(47, 79, 79));
        invite_fbname.getPaint().setFakeBoldText(true);
        invite_fbname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        send_txt = new TextView(mContext);
        send_txt.setGravity(Gravity.CENTER);
        send_txt.setText(createString("com_talnora_invite_leaderboard_sendgift"));
        send_txt.setBackgroundResource(createDrawable("efun_social_reward_send"));
        send_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        line_img = new DashedLineView(mContext);
        line_img.setmHeight(0);
        line_img.setmWidth(mWidth);
    }

    public void initLayout(int width, int height) {
        // Both layouts are emptied before the children are re-added, because a view that still has
        // a parent cannot be added again and addView would throw IllegalStateException.
        this.removeAllViews();
        int vWidth, vHeight;
        // A local flag taken from the given size, shadowing the inherited one; a square size
        // counts as portrait.
        boolean isPortrait = width <= height;
        // vWidth by vHeight is a 9:16 or 16:9 box. In portrait at 1080x1920, 9*1920 = 17280 is not
        // above 16*1080, so vWidth = 9*1920/16 = 1080. In landscape at 2400x1080, 21600 is above
        // 17280, so vWidth = 16*1080/9 = 1920.
        if(isPortrait){
            if(9*height>16*width){
                vWidth = width;
                vHeight = height;
            }else{
                vHeight = height;
                vWidth = 9*vHeight/16;
            }
        }else{
            if(9*width>16*height){
                vHeight = height;
                vWidth = 16*vHeight/9;
            }else{
                vWidth = width;
                vHeight = height;
            }
        }
        int margin = 0;
        // A portrait width of 1080 gives a margin of 54, and a landscape width of 1920 gives 38.
        if(isPortrait){
            margin =  vWidth/20;
        }else{
            margin = vWidth/50;
        }
        fbLinearLayout.removeAllViews();
        if(isPortrait){
            params = new LayoutParams((int)(vHeight*0.255411), (int)(vHeight*0.080049));
        }else{
            // In landscape the strip height is four margins, e.g. 4*38 = 152 px.
            params = new LayoutParams((int)(vHeight*0.48999), margin*4);
        }
        this.addView(fbLinearLayout, params);

        if(isPortrait){
            params = new LayoutParams(vHeight/15, LayoutParams.MATCH_PARENT);
        }else{
            params = new LayoutParams(vHeight/9, LayoutParams.MATCH_PARENT);
        }
        params.topMargin = margin / 2;
        fbLinearLayout.addView(invite_fbicon, params);

        if(isPortrait){
            params = new LayoutParams(vHeight/15, LayoutParams.WRAP_CONTENT);
        }else{
            params = new LayoutParams(vHeight/6, LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = margin / 2;
        params.gravity = Gravity.CENTER_VERTICAL;
        fbLinearLayout.addView(invite_fbname, params);

        if(isPortrait){
            params = new LayoutParams((int)(vHeight/14), vHeight/24);
        }else{
            params = new LayoutParams(vHeight/8, vHeight/15);
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        fbLinearLayout.addView(send_txt, params);

        // The line height is a sixth of the margin, e.g. 54/6 = 9 px, and the line spans the row
        // width less its side margins.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, margin / 6);
        params.rightMargin = margin * 2;
        params.leftMargin = (int)(margin * 1.5);
        this.addView(line_img, params);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Sizes are rebuilt from the inherited mWidth and mHeight, and newConfig itself is not
        // read.
        super.onConfigurationChanged(newConfig);
        initLayout(mWidth, mHeight);
    }

    public ImageView getInviteBtn() {
        return invite_btn;
    }


}
