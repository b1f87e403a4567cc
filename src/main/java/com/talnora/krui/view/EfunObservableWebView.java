/*
 * Extends WebView only to forward each scroll change, as a delta, to one optional listener.
 */
package com.talnora.krui.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that reports each scroll of its content.
 */
public class EfunObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public EfunObservableWebView(Context context) {
        super(context);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // Passes the change, not the position: scrolling from top 100 to 140 reports dy = 40,
            // and scrolling back reports -40.
            onScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
    }
}
