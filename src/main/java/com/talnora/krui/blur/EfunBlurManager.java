/*
 * Singleton that fills an ImageView with a blurred copy of the screen behind it. showBlur takes
 * its source from a bitmap handed in by setBitmap and cropped to the view, or else from a capture
 * of the decor view of the activity given to setActivity. It then blurs on a new thread with
 * radius 25 and posts the result to the main looper, where the image is set on the view.
 */
package com.talnora.krui.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * description : 快速模糊控制类
 */

public class EfunBlurManager {

    private static EfunBlurManager manager = new EfunBlurManager();

    private EfunBlurManager() {

    }

    public static EfunBlurManager getInstance(){
        return manager;
    }

    /**
     * No setter exists, so every blur here uses 25.
     */
    private int radius = 25;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One-shot source: showBlur recycles and clears it after one attempt, whether cropping worked
     * or not, so setBitmap has to come before each showBlur that should use it.
     */
    private Bitmap bitmap;

    /**
     * Static and kept across calls until setActivity replaces it; null leads to the transparent
     * fallback when no bitmap is set.
     */
    private static Activity baseActivity;


    public void setActivity(Activity activity){
        Log.i("krui_dev","setActivity:"+(activity == null ?"null":activity.toString()));
        baseActivity = activity;
    }

    public void setBitmap(Bitmap b){
        bitmap = b;
    }

    public void showBlur(final Context context,final ImageView showView){

        final EfunBlur blur = new EfunBlur();
        Bitmap screen = null;
        if(bitmap != null){
            Log.i("krui_dev","bitmap不为空 width:"+bitmap.getWidth()+" height:"+bitmap.getHeight());
            try{
                screen = blur.getCutBitmap(bitmap,showView,1f);
            }catch(Exception e){
                Log.e("krui_dev","错误信息"+e.getMessage());
                screen = null;
                e.printStackTrace();
            }finally{
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
        // Fallback path: with no activity the view gets a transparent background; with a view not
        // yet measured (zero width or height) the method returns and leaves the view as it was.
        if(screen == null){
            Log.i("krui_dev","截屏图片为空");
            if(baseActivity == null) {
                Log.i("krui_dev","activity为空");
                showView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                return;
            }
            Log.i("krui_dev","activity不为空"+baseActivity.toString());
            if(showView.getWidth() <= 0 || showView.getHeight() <= 0){
                Log.i("krui_dev","showView:"+showView.getWidth()+"  "+showView.getHeight());
                return;
            }
            Log.i("krui_dev","showView:"+showView.getWidth()+"  "+showView.getHeight());
            try{
                screen = blur.getScreenBitmap(baseActivity.getWindow().getDecorView(),showView,1f);
            } catch(Exception e){
                Log.i("efun","错误信息:"+e.getMessage());
                e.printStackTrace();
            }
            // The capture failed, so the view is cleared to transparent instead of keeping an
            // older image.
            if(screen == null){
                showView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                return;
            }
        }
        // Blurring runs off the main thread; the anonymous runnable reads the screen bitmap as
        // screenBitmap and showView as toView, both held by EfunViewRunnable.
        new Thread(new EfunViewRunnable(context,showView,screen){
            Bitmap blurBitmap = null;
            @Override
            public void run() {
                try{
                    blurBitmap = blur.doBlur(screenBitmap,radius,false);
                } catch(Exception e){
                    Log.i("efun","错误信息:"+e.getMessage());
                    e.printStackTrace();
                }catch (Error e){
                    Log.i("efun","错误信息:"+e.getMessage());
                    e.printStackTrace();
                }
                // View changes are made on the main thread through this post; if blurring threw,
                // blurBitmap stays null and the image is left unchanged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            ImageView imageView = (ImageView) toView;
                            if(blurBitmap != null) imageView.setImageBitmap(blurBitmap);
                        } catch(Exception e){
                            Log.e("efun","滤镜效果Exception："+e.getMessage());
                            e.printStackTrace();
                        }catch (Error e){
                            Log.e("efun","滤镜效果Error："+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }}).start();
    }

}
