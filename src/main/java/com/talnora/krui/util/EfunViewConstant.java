/*
 * Static view helpers: they decode drawables, build a pressed-state background from drawable
 * names, size text from the screen, compute a portrait-shaped box from the display, hide the
 * keyboard and enter immersive mode. getScreen also fills a text size cached in a static field,
 * which getTextSize returns; the first call with a usable width fixes that value from then on.
 */
package com.talnora.krui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talnora.core.tools.EfunResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public final class EfunViewConstant extends View {

    static InputStream is_icon = null;
    static BitmapDrawable bd   = null;

    public EfunViewConstant(Context context) {
        super(context);
    }

    /**
     * Cached text size in pixels shared by every caller; 0 means not computed yet.
     */
    private static int textSize = 0;

    /**
     * Decodes the raw resource asking for RGB_565, two bytes per pixel, closes the stream
     * afterwards, and wraps the bitmap in a drawable tied to the context's resources.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, int res) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inPurgeable = true;
        o.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(res);
        Bitmap bm = BitmapFactory.decodeStream(is, null, o);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bm);
        return new BitmapDrawable(context.getResources(), softBitmap.get());
    }


    /**
     * Pressed, focused and enabled-focused states get upBg; plain enabled and the empty state get
     * downBg. StateListDrawable uses the first added state that matches, so a pressed enabled view
     * shows upBg. Each call decodes five separate bitmaps.
     */
    public static StateListDrawable setClickState(Context context, String downBg, String upBg) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(View.PRESSED_ENABLED_STATE_SET, getBitmapDrawable(context, EfunResourceUtil.findDrawableIdByName(context,
                                                                           upBg)));

        bg.addState(View.ENABLED_FOCUSED_STATE_SET, getBitmapDrawable(context, EfunResourceUtil.findDrawableIdByName(context,
                                                                          upBg)));
        bg.addState(View.ENABLED_STATE_SET, getBitmapDrawable(context, EfunResourceUtil.findDrawableIdByName(context,
                                                                  downBg)));
        bg.addState(View.FOCUSED_STATE_SET, getBitmapDrawable(context, EfunResourceUtil.findDrawableIdByName(context,
                                                                  upBg)));
        bg.addState(View.EMPTY_STATE_SET, getBitmapDrawable(context, EfunResourceUtil.findDrawableIdByName(context,
                                                                downBg)));
        return bg;
    }

    /**
     * Scales fontSize by the screen diagonal in inches, which is the pixel diagonal over 160 times
     * density; e.g. 1080x1920 at density 3 gives about 2203/480 = 4.59 inches, so fontSize 4
     * returns (int)18.36 = 18.
     */
    public static int setTextSize(Context context, float fontSize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float x = dm.heightPixels;
        float y = dm.widthPixels;
        float density = dm.density;
        double screenInches = Math.sqrt(x * x + y * y) / (160 * density);
        return (int) (fontSize * screenInches);

    }

    public static int[] getScreen(Context context) {
        int[] screen;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth(); // 取屏幕宽高
        int screenHeight = wm.getDefaultDisplay().getHeight();
        screen = new int[2];
        // The shorter side becomes 0.8695652 of itself and the other side is derived with ratio
        // 1.1120448, so the box is always taller than wide; e.g. portrait 1080x1920 gives width
        // 939 and height (int)1044.2 = 1044, and landscape 1920x1080 gives height 939 and width
        // 844.
        if (screenWidth > screenHeight) { // 横
            screenHeight *= 0.8695652f;
            screenWidth = (int) (screenHeight / 1.1120448f);
        } else {
            screenWidth *= 0.8695652f;
            screenHeight = (int) (screenWidth * 1.1120448f);
        }

        screen[0] = screenWidth;
        screen[1] = screenHeight;
        checkTextSize(context, screen[0], 0);

        return screen;
    }


    /**
     * Runs only while textSize is 0. From width sw it takes a target line height scaled by 0.8. It
     * then starts from a fresh EditText's default text size and steps that size by 2 px until the
     * line height, ceil(descent - top) + 2, crosses the target.
     */
    private static void checkTextSize(Context context, int sw, int tw) {
        if (textSize == 0) {
            int targetHeight = 0;
            if (sw > 0) {
                // E.g. sw 939: 939 * 0.85 * 0.17634173 * 0.7 = 98.5, so 98, and 98 * 0.8 gives a
                // target of 78.
                targetHeight = (int) (((float) sw) * 0.85f * 0.17634173f * 7.0f / 10.0f);
            }

            // Retries without the 0.85 factor when a small positive width rounded to 0; a target
            // of 1 still becomes 0 after the 0.8 scale, and textSize then stays 0 so a later call
            // tries again.
            if (sw > 0 && targetHeight == 0) {
                targetHeight = (int) (((float) sw) * 0.17634173f * 7.0f / 10.0f);
            }

            if (targetHeight > 0) {
                targetHeight = (int) ((double) targetHeight * 0.8);
                EditText et = new EditText(context);
                float ts = et.getTextSize();
                TextPaint tp = et.getPaint();
                tp.setTextSize(ts);

                Paint.FontMetrics fm = tp.getFontMetrics();

                int lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
                // Shrinking stops at the first size whose line fits the target; growing stops at
                // the first size that reaches it and then steps back 2, giving the last tried size
                // below the target.
                if (lineHeight > targetHeight) {
                    while (lineHeight > targetHeight) {
                        ts -= 2;
                        tp.setTextSize(ts);
                        fm = tp.getFontMetrics();
                        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
                    }

                    textSize = (int) ts;
                } else if (lineHeight < targetHeight) {
                    while (lineHeight < targetHeight) {
                        ts += 2;
                        tp.setTextSize(ts);
                        fm = tp.getFontMetrics();
                        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
                    }

                    textSize = (int) ts - 2;
                } else {
                    textSize = (int) ts;
                }
            }
        }
    }

    /**
     * Computes from sw only while the cache is 0 or less; 0 comes back when no usable width has
     * been given yet.
     */
    public static int getTextSize(Context context, int sw, int tw) {
        if (textSize <= 0) {
            checkTextSize(context, sw, tw);

        }
        return textSize;
    }

    /**
     * isActive is true when some view is active in the input method; HIDE_NOT_ALWAYS leaves a
     * keyboard that was shown with SHOW_FORCED open.
     */
    public static void dismissSoftInput (final Context context, final View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The LAYOUT flags lay content out as if the bars were gone, so it does not shift when they
     * hide; STICKY lets a swipe show the bars briefly before they hide again. Failures are printed
     * and ignored.
     */
    public static void setImmersiveMode(Activity activity){
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // 隐藏导航栏
                            View.SYSTEM_UI_FLAG_FULLSCREEN |  // 隐藏状态栏
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }
}
