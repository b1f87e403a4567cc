/*
 * A web screen that shows the page named by the extra "url", with any customer-service extras
 * appended to the page's query, above a bar that moves through the page's history, reloads it or
 * closes the screen. When the boolean extra "callback" is true, the EfunActivityCallback kept in
 * EfunCallbackManager receives every lifecycle step after the activity's own handling. That
 * callback also receives finish() once, when the screen first starts closing. appendParams is
 * static and also usable on its own.
 */
package com.talnora.krui.Fragment.login.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnora.core.callback.EfunCallBack;
import com.talnora.krui.callback.EfunActivityCallback;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.view.CocActivitiesView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's web screen: the page at the extra "url" above the bar of back, forward, reload and
 * close buttons (CocActivitiesView). The customer-service extras (gameCode, language, roleId,
 * roleName, serverCode, userId, vipLel) are added to the page's query. Opened with the extra
 * "callback" set (EfunManager.efunOpenUrl), it hands its lifecycle to the EfunActivityCallback
 * kept under EfunCallbackManager.ACTIVITY_CALLBACK and calls its finish() when it closes.
 */
public class CocWebViewActivity extends Activity {

    /**
     * A boolean extra; when it is missing or false the screen forwards nothing.
     */
    public static final String EXTRA_CALLBACK = "callback";

    /**
     * Only these extras are appended. Their order here is the order of the query, because the map
     * they go into is a LinkedHashMap.
     */
    private static final String[] QUERY_EXTRAS = { "gameCode", "language", "roleId", "roleName", "serverCode",
            "userId", "vipLel" };

    private WebPage page;
    private EfunActivityCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_CALLBACK, false)) {
            EfunCallBack kept = EfunCallbackManager.getInstance().getCallback(EfunCallbackManager.ACTIVITY_CALLBACK);
            // A kept callback of any other type, or none, leaves callback null, and every
            // forwarding step below is then skipped.
            callback = kept instanceof EfunActivityCallback ? (EfunActivityCallback) kept : null;
        }
        page = new WebPage(this);
        // The second argument is true for any orientation other than landscape, so an undefined
        // orientation counts as portrait.
        page.init(this, getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
        setContentView(page);
        // The client is set before loadUrl so that onPageFinished is heard for the first page as
        // well.
        page.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                page.startRadius();
            }
        });
        Map<String, String> query = new LinkedHashMap<String, String>();
        for (String key : QUERY_EXTRAS) {
            // An absent extra is left out entirely, whereas a present extra that is not a string
            // reads as null and goes out with an empty value.
            if (intent.hasExtra(key)) {
                query.put(key, intent.getStringExtra(key));
            }
        }
        // For example, "page" with roleId "7" and roleName "A B" becomes
        // "page?roleId=7&roleName=A+B". A null url leaves only the query, beginning with "?".
        String url = appendParams(intent.getStringExtra("url"), query);
        Log.i("efun", "web page " + url);
        page.getWebView().loadUrl(url);
        // The callback's onCreate runs last, after the page has started loading.
        if (callback != null) {
            callback.onCreate(savedInstanceState);
        }
    }

    /** url with each parameter added to its query, encoded; a null value is sent empty. */
    public static String appendParams(String url, Map<String, String> params) {
        StringBuilder full = new StringBuilder(url == null ? "" : url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Each parameter starts with "?" until the text holds one, then with "&". A url
                // that already has a query, such as "page?x=1", therefore gets "&" from the first
                // parameter. Encoded keys and values turn "?" into %3F, so they cannot affect this
                // test.
                full.append(full.indexOf("?") < 0 ? '?' : '&').append(encode(param.getKey())).append('=')
                        .append(encode(param.getValue()));
            }
        }
        return full.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            callback.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.onDestory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (callback != null) {
            callback.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Closes the screen; the callback hears finish() once, on the first call. */
    @Override
    public void finish() {
        // isFinishing is read before super.finish(), so only the first call sees false and passes
        // it on to the callback.
        boolean closing = !isFinishing();
        super.finish();
        if (closing && callback != null) {
            callback.finish();
        }
    }

    /** The page and its bar: back and forward move in the page's history. */
    private class WebPage extends CocActivitiesView {

        WebPage(Context context) {
            super(context);
        }

        @Override
        public void backClick() {
            // Back and forward do nothing at either end of the page's history, and the screen
            // stays open.
            if (getWebView().canGoBack()) {
                getWebView().goBack();
            }
        }

        @Override
        public void forwardClick() {
            if (getWebView().canGoForward()) {
                getWebView().goForward();
            }
        }

        @Override
        public void reloadClick() {
            getWebView().reload();
        }

        @Override
        public void closeClick() {
            // Goes through the activity's finish(), so the callback is told of the close in the
            // same way as any other call.
            finish();
        }
    }
}
