/*
 * Abstract RelativeLayout that shows a WebView with a translucent bar of back, forward, reload and
 * close buttons pinned over its bottom, leaving the four actions to subclasses. Scrolling, or
 * startRadius, queues a delayed redraw job; one poller thread starts queued jobs one at a time,
 * and each job waits, then posts viewDraw to the main thread. viewDraw captures a bitmap through
 * EfunBlur, blurs it on another thread and sets it as the bar's background on the main thread.
 * init must run first: before it the web view and bar are null and no job is queued.
 */
package com.talnora.krui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnora.core.tools.EfunScreenUtil;
import com.talnora.krui.blur.EfunBlur;
import com.talnora.krui.util.EfunViewConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CocActivitiesView extends RelativeLayout {

    private EfunObservableWebView webView;
    private RelativeLayout bottomView;
    /**
     * Passed to screenBitmapBlur for every blur.
     */
    private int radius = 10;
    /**
     * Lock that pairs the poller's start of the head job with that job removing itself.
     */
    private Object sync = new Object();
    /**
     * 1 while a queued job runs, else 0; volatile so the poller sees the job's writes when it
     * reads without the lock.
     */
    volatile int threadIsRun = 0;
    /**
     * Pending redraw jobs, never more than two, since the only add is in synchronized
     * addInViewDraw after a size check; the head is the one the poller starts next.
     */
    private List<Runnable> threads = Collections.synchronizedList(new ArrayList());
    /**
     * Holds the live poller's runnable; while it is not empty, viewCacheLooper starts no second
     * poller.
     */
    private List<Runnable> looper = Collections.synchronizedList(new ArrayList());

    public CocActivitiesView(Context context) {
        super(context);
    }

    public CocActivitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CocActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bar height is 6.4% of the screen's pixel height in portrait and 9.6% in landscape, e.g. 1920
     * px in portrait gives (int)122.88 = 122. The bar is added after the web view so it draws on
     * top.
     */
    public void init(Activity activity, boolean isPort) {
        int screenHeight = EfunScreenUtil.getInstance(activity).getPxHeight();
        webView = new EfunObservableWebView(getContext());
        webView.setKeepScreenOn(true);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setOnScrollChangedCallback(scrollCallback);
        addView(webView);

        int bottomHeight;
        if(isPort) {
            bottomHeight = (int)((double)screenHeight * 0.064);
        } else {
            bottomHeight = (int)((double)screenHeight * 0.096);
        }

        bottomView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bvLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
        // The bar is pinned to the bottom, over the page.
        bvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomView.setLayoutParams(bvLayoutParams);
        bottomView.setBackgroundColor(Color.TRANSPARENT);
        addView(bottomView);

        ImageView ivBlack = new ImageView(getContext());
        ivBlack.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Dark grey at alpha 191 of 255, about 75%, covers the bar under the buttons; a blurred
        // bitmap later set as bottomView's background shows through it.
        ivBlack.setBackgroundColor(Color.argb(191, 44, 44, 44));
        bottomView.addView(ivBlack);

        RelativeLayout lineView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        // A 2 px half-transparent white line along the top edge of the bar.
        lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lineView.setLayoutParams(lineLayoutParams);
        lineView.setBackgroundColor(Color.argb(127, 255, 255, 255));
        bottomView.addView(lineView);

        LinearLayout buttonView = new LinearLayout(getContext());
        buttonView.setOrientation(LinearLayout.HORIZONTAL);
        buttonView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bottomView.addView(buttonView);
        initButton(activity, bottomHeight, buttonView);
    }

    /**
     * Both groups have MATCH_PARENT width and weight 1, so each ends up with half the row; the
     * left half splits into three equal cells. Every icon is a square bottomHeight on a side and
     * carries an index tag, 0 to 3, which click maps to back, forward, reload and close.
     */
    private void initButton(Activity context, int bottomHeight, LinearLayout buttonView) {
        int backAndForwardWeight = 1;
        int closeWeight = 1;
        LinearLayout backAndForward = new LinearLayout(getContext());
        backAndForward.setLayoutParams(new LinearLayout.LayoutParams(
                                                               LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float) backAndForwardWeight));
        backAndForward.setOrientation(LinearLayout.HORIZONTAL);
        buttonView.addView(backAndForward);

        for(int index = 0; index < 3; ++index) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));
            cell.setWeightSum(1.0F);
            cell.setGravity(Gravity.CENTER);
            backAndForward.addView(cell);
            ImageView icon = new ImageView(getContext());
            icon.setLayoutParams(new LinearLayout.LayoutParams(bottomHeight, bottomHeight));
            cell.addView(icon);
            // The "_up" image is passed as downBg and "_down" as upBg, so setClickState shows the
            // "_down" image while the icon is pressed.
            if(index == 0) {
                icon.setBackgroundDrawable(EfunViewConstant.setClickState(getContext(),
                                                                          "coc_kr_base_webview_buttom_back_up", "coc_kr_base_webview_buttom_back_down"));
            } else if(index == 1) {
                icon.setBackgroundDrawable(EfunViewConstant.setClickState(getContext(),
                                                                          "coc_kr_base_webview_buttom_forword_up", "coc_kr_base_webview_buttom_forword_down"));
            } else {
                icon.setBackgroundDrawable(EfunViewConstant.setClickState(getContext(),
                                                                          "coc_kr_base_webview_buttom_reload", "coc_kr_base_webview_buttom_reload_down"));
            }
            icon.setTag(Integer.valueOf(index));
            icon.setOnClickListener(click);
        }

        LinearLayout closeArea = new LinearLayout(getContext());
        closeArea.setLayoutParams(new LinearLayout.LayoutParams(
                                                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float) closeWeight));
        closeArea.setOrientation(LinearLayout.HORIZONTAL);
        closeArea.setGravity(Gravity.RIGHT);
        buttonView.addView(closeArea);
        ImageView closeIcon = new ImageView(getContext());
        LinearLayout.LayoutParams closeLayout = new LinearLayout.LayoutParams(bottomHeight, bottomHeight);
        // Half a button of right margin, e.g. 61 px for a 122 px bar, keeps the close icon off the
        // bar's edge.
        closeLayout.rightMargin = bottomHeight / 2;
        closeIcon.setLayoutParams(closeLayout);
        closeArea.addView(closeIcon);
        // The same image serves both states, so the close icon shows no pressed change.
        closeIcon.setBackgroundDrawable(EfunViewConstant.setClickState(getContext(),
                                                                    "coc_kr_base_webview_title_close", "coc_kr_base_webview_title_close"));
        closeIcon.setTag(Integer.valueOf(3));
        closeIcon.setOnClickListener(click);
    }

    /**
     * Before init the web view is null, so nothing is queued and the poller started here finds an
     * empty queue and ends at once.
     */
    public void startRadius() {
        if(threads.size() < 2) {
            addInViewDraw();
            viewCacheLooper();
        }
    }

    /**
     * Adds a job without starting it; the poller starts it. The job waits 250 ms, or 500 ms on API
     * 24 and later, before posting viewDraw. Since the queue holds at most two, scroll events
     * during that wait add at most one more redraw.
     */
    private synchronized void addInViewDraw() {
        if(webView != null && threads.size() < 2) {
            threads.add(new Runnable() {
                public void run() {
                    CocActivitiesView.this.threadIsRun = 1;
                    int time = 250;
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        time *= 2;
                    }

                    try {
                        Thread.sleep((long) time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // viewDraw reads and changes views, so it goes through the main-thread handler
                    // instead of running on this worker.
                    CocActivitiesView.this.handler.post(new Runnable() {
                        public void run() {
                            CocActivitiesView.this.viewDraw();
                        }
                    });
                    // Removes the head job and clears the flag under the same lock the looper holds
                    // when starting it, so the looper never starts this job again.
                    synchronized (CocActivitiesView.this.sync) {
                        if(CocActivitiesView.this.threads.size() > 0) {
                            CocActivitiesView.this.threads.remove(0);
                        }
                        CocActivitiesView.this.threadIsRun = 0;
                    }
                }
            });
        }

    }

    /**
     * Starts at most one poller thread. Every 100 ms it starts the queue head on a new thread if
     * no job is flagged running, and it stops once the queue is empty.
     */
    private synchronized void viewCacheLooper() {
        if(looper.size() <= 0) {
            looper.add(new Runnable() {
                public void run() {
                    while(CocActivitiesView.this.threads.size() > 0) {
                        if(CocActivitiesView.this.threadIsRun == 0) {
                            synchronized (CocActivitiesView.this.sync) {
                                // Both conditions are read again under sync, since a finishing job
                                // removes the head and clears the flag under that lock.
                                if(CocActivitiesView.this.threads.size() > 0 && CocActivitiesView.this.threadIsRun == 0) {
                                    new Thread(CocActivitiesView.this.threads.get(0)).start();
                                }
                            }
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A job queued after the loop ended found this poller still listed, so it
                    // starts the next poller itself.
                    synchronized (CocActivitiesView.this) {
                        CocActivitiesView.this.looper.remove(0);
                        if(CocActivitiesView.this.threads.size() > 0) {
                            CocActivitiesView.this.viewCacheLooper();
                        }
                    }
                }
            });
            (new Thread(this.looper.get(0))).start();
        }

    }

    /**
     * Runs on the main thread through the handler; the captured bitmap is blurred on a new worker
     * so the blur does not hold up the UI.
     */
    private synchronized void viewDraw() {
        EfunBlur blur = new EfunBlur();
        Bitmap bitmap = blur.getScreenBitmap(this.webView, this.bottomView, 1.0F);
        if(bitmap == null) {
            // Nothing to capture yet (the bar has no size): the bar keeps its background.
            return;
        }
        // BlurRunnable carries the bar and the capture into the worker as fields.
        new Thread(new CocActivitiesView.BlurRunnable(this.bottomView, bitmap) {
            public void run() {
                final Bitmap blurBitmap;
                try {
                    // A failed blur on this worker would end the app, so it only keeps the old
                    // background.
                    blurBitmap = (new EfunBlur()).screenBitmapBlur(this.screenBitmap, CocActivitiesView.this.radius);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } catch (Error e) {
                    e.printStackTrace();
                    return;
                }
                // The background is set back on the main thread; setBackground exists only from
                // API 16, and below that the missing method raises an Error that is caught here,
                // leaving the old background.
                CocActivitiesView.this.handler.post(new Runnable() {
                    public void run() {
                        try {
                            toView.setBackground(new BitmapDrawable(blurBitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * The size check runs when the posted task executes, not at the call, and trims a full queue
     * of two back to one by dropping the head.
     */
    private synchronized void removeThread() {
        this.handler.post(new Runnable() {
            public void run() {
                if(CocActivitiesView.this.threads.size() == 2) {
                    CocActivitiesView.this.threads.remove(0);
                }

            }
        });
    }

    public abstract void backClick();

    public abstract void forwardClick();

    public abstract void reloadClick();

    public abstract void closeClick();

    /**
     * Null until init has run.
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Maps a button's tag to its abstract action; a tag outside 0 to 3 does nothing.
     */
    OnClickListener click = new OnClickListener() {
        public void onClick(View v) {
            int tag = Integer.parseInt(v.getTag().toString());
            switch(tag) {
            case 0:
                CocActivitiesView.this.backClick();
                break;
            case 1:
                CocActivitiesView.this.forwardClick();
                break;
            case 2:
                CocActivitiesView.this.reloadClick();
                break;
            case 3:
                CocActivitiesView.this.closeClick();
            }

        }
    };
    /**
     * Bound to the main looper, so tasks posted from worker threads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered on the web view in init; every scroll queues a redraw the same way startRadius
     * does.
     */
    private EfunObservableWebView.OnScrollChangedCallback scrollCallback = new EfunObservableWebView.OnScrollChangedCallback() {
        public void onScroll(int x, int y) {
            if(CocActivitiesView.this.threads.size() < 2) {
                CocActivitiesView.this.addInViewDraw();
                CocActivitiesView.this.viewCacheLooper();
            }

        }
    };

    /**
     * Holds the target view and captured bitmap for the blur worker; the anonymous subclass in
     * viewDraw supplies run.
     */
    private abstract class BlurRunnable implements Runnable {
        protected View toView;
        protected Bitmap screenBitmap;

        public BlurRunnable(View view, Bitmap screenBitmap) {
            this.toView = view;
            this.screenBitmap = screenBitmap;
        }
    }
}
