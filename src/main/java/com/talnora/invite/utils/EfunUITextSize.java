/*
 * Scales text sizes by the screen diagonal in inches, computed once and cached in a static field
 * shared by all callers. getTextSize adds a linear bonus for screens over 5 inches, capped at 8
 * units, while getTextSizeByPX divides a screen dimension by a denominator that grows with screen
 * size. Every context passed in must be an Activity.
 */
package com.talnora.invite.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 
 * 用户字号计算工具
 * 
 * 
 */
public class EfunUITextSize {

	/**
	 * Zero means not yet measured; once set, the value is reused for the rest of the process, even
	 * across activities.
	 */
	private static float inch = 0;

	private static float getInch(Context mContext){
		EfunUiScreenUtil mScreenUtil = new EfunUiScreenUtil((Activity) mContext);
		float x = mScreenUtil.getInchWidth();
		float y = mScreenUtil.getInchHeight();
		float diagonal = (float) Math.sqrt(x * x + y * y);
		Log.i("efun", "screem inch:" + diagonal);
		return diagonal;
	}
	
	public static float getScreenInch(Context mContext) {
		if (inch == 0)
			inch = getInch(mContext);
		return inch;
	}

	public static float getTextSize(Context mContext, float size) {
		return getTextSize(mContext, size, 1.2f);
	}
	public static float getTextSize(Context mContext, float size, float scale) {
		float result = 0;
		if (inch == 0)
			inch = getInch(mContext);
		if (inch != 0) {
			// Adds scale per inch above 5, e.g. size 14, 6 inches and scale 1.2 give 14 + 7.2 - 6
			// = 15.2.
			result = size + inch * scale - 5 * scale;
		}
		// Results above size + 8 are capped there and results of 5 or less fall back to size, e.g.
		// size 4 at 4 inches gives 2.8 and returns 4; anything in between is kept.
		if (result > size + 8) {
			result = size + 8;
		} else if (result > 5) {
		} else {
			result = size;
		}
		return result;
	}

	public static float getTextSizeByPX(Context mContext, float deno) {
		EfunUiScreenUtil mScreenUtil = new EfunUiScreenUtil((Activity) mContext);
		int width = mScreenUtil.getPxWidth();
		int height = mScreenUtil.getPxHeight();
		boolean isportrait =mScreenUtil.isPortrait(); 
		float result = 0;
		if (inch == 0)
			inch = getInch(mContext);
		// Up to 5 inches the divisor is deno; from 5 to 10 it rises by 2 per inch up to deno + 10,
		// the fixed divisor above 10, so the ranges join without a jump; landscape divides the
		// width by a divisor 2 larger, e.g. portrait 1920 px, 7 inches and deno 30 give 1920 / 34,
		// about 56.5.
		if(inch<=5){
			if(isportrait)
				result = height/(deno);
			else
				result = width/(deno+2);
		}else if(inch<10){

			if(isportrait)
				result = height/(deno+2*inch-10);
			else
				result = width/(deno +2*inch-10+2);
		}else{
			
			if(isportrait)
				result = height/(deno+10);
			else
				result = width/(deno +10+2);
		}
		return result;
	}

}
