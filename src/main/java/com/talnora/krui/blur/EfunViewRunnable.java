/*
 * Runnable base that carries a target view, a context and a screenshot bitmap for subclasses; the
 * blur task in EfunBlurManager reads them in its run method.
 */
package com.talnora.krui.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * description : 持有目标view与截屏图片的Runnable
 */

public abstract class EfunViewRunnable implements Runnable {

    protected View toView;  //需要改动的view

    protected Context context;

    protected Bitmap screenBitmap;

    public EfunViewRunnable(Context context,View to,Bitmap screenBitmap){
        super();
        this.toView = to;
        this.context = context;
        this.screenBitmap = screenBitmap;
    }
}
