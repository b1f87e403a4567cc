/*
 * Builds one row of an invite list in code: a vertical layout holding a horizontal strip of icon,
 * name and invite button, followed by a dashed separator line. Every size is a fraction of a
 * reference height vHeight, computed once in init from the inherited screen size and orientation,
 * so rows keep their proportions across screens. The public child views are left for the list
 * adapter to fill, and only the one-argument constructor builds them.
 */
package com.talnora.invite.ui.view.adapterview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.invite.ui.view.base.BaseLinearLayout;
import com.talnora.invite.ui.view.line.DashedLineView;
import com.talnora.invite.utils.EfunUITextSize;

/**
 * @ClassName: InviteAdapterView
 * @Description: 邀请Fb好友中Listview中每项数据的显示
 */
public class InviteAdapterView extends BaseLinearLayout {
    public LinearLayout fbLinearLayout;
    public ImageView invite_fbicon;
    /**
     * Scratch layout params, replaced with a new object before each addView so no two children
     * share one.
     */
    private LayoutParams params;
    public TextView invite_fbname;
    public ImageView invite_btn, line_ime;
    private RelativeLayout.LayoutParams layoutParams = null;

    public InviteAdapterView(Context context) {
        super(context);
        init();
    }

    /**
     * Only calls the superclass, so no children are created, unlike the one-argument constructor.
     */
    public InviteAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        // vHeight is the height of a 16:9 box fitted to the screen. In portrait at 1080x2400,
        // 9*2400=21600 is above 16*1080=17280, so vHeight = 16*1080/9 = 1920. In landscape at
        // 1600x1200, 9*1600=14400 is not above 19200, so vHeight = 9*1600/16 = 900.
        int vHeight;
        if(isPortrait){
            vHeight = (9*mHeight>16*mWidth)? 16*mWidth/9:mHeight;
        }else{
            vHeight = (9*mWidth>16*mHeight)? mHeight:9*mWidth/16;
        }
        // Gap for the invite button in portrait, e.g. 1920/50 = 38 px; landscape uses the
        // inherited marginSize instead.
        int margin = vHeight / 50;
        this.setOrientation(LinearLayout.VERTICAL);
        fbLinearLayout = new LinearLayout(mContext);
        fbLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if(isPortrait){
            // Strip size as fractions of vHeight, e.g. in portrait 1920*0.28411 = 545 by
            // 1920*0.080049 = 153 px.
            params = new LayoutParams((int)(vHeight*0.28411), (int)(vHeight*0.080049));
        }else{
            params = new LayoutParams((int)(vHeight*0.48999), (int)(vHeight*0.14));
        }
        this.addView(fbLinearLayout, params);

        invite_fbicon = new ImageView(mContext);
        if(isPortrait){
            params = new LayoutParams(vHeight/15, vHeight/15);
        }else{
            params = new LayoutParams(vHeight/9, vHeight/9);
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        fbLinearLayout.addView(invite_fbicon, params);

        invite_fbname = new TextView(mContext);
        // The size is given in pixels, computed by EfunUITextSize from a base of 48, not in sp.
        invite_fbname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                EfunUITextSize.getTextSizeByPX(mContext, 48.0F));
        invite_fbname.setTextColor(Color.rgb(47, 79, 79));
        invite_fbname.getPaint().setFakeBoldText(true);
        if(isPortrait){
            params = new LayoutParams(vHeight/10, LayoutParams.WRAP_CONTENT);
        }else{
            params = new LayoutParams(vHeight/6, LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = marginSize / 2;
        params.gravity = Gravity.CENTER;
        fbLinearLayout.addView(invite_fbname, params);

        invite_btn = new ImageView(mContext);
        // createDrawable turns the resource name into the int id that setBackgroundResource needs,
        // and the button starts with the unselected image.
        invite_btn.setBackgroundResource(createDrawable("efun_social_friend_inviting_cell_unselected"));
        if(isPortrait){
            params = new LayoutParams(vHeight/30, vHeight/30);
        }else{
            params = new LayoutParams(vHeight/16, vHeight/16);
        }
        if(isPortrait){
            params.setMargins(margin, margin, 0, 0);
        }else{
            params.setMargins(marginSize, marginSize, 0, 0);
        }
        fbLinearLayout.addView(invite_btn, params);

        // The separator is added to this vertical layout rather than to the strip, so it sits
        // below the row; its width comes from the params below, as a fraction of vHeight.
        DashedLineView line_img = new DashedLineView(mContext);
        line_img.setmHeight(0);
        line_img.setmWidth(mWidth);
        if(isPortrait){
            params = new LayoutParams((int)(vHeight*0.182999), marginSize/4);
        }else {
            params = new LayoutParams((int)(vHeight*0.352999), marginSize/4);
        }
        params.rightMargin = marginSize*2;
        params.leftMargin = (int) (marginSize*1.5);
        this.addView(line_img, params);
    }

    public ImageView getInviteBtn() {
        return invite_btn;
    }
}
