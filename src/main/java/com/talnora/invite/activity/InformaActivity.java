/*
 * Shows a full-screen page of invite information in a WebView, with a close button that finishes
 * the activity. The page address comes from the saved SwitchInviteBean, then from a string
 * resource, and when both are empty it falls back to a localized text rendered as inline HTML. A
 * progress dialog stays up until the first page finishes loading. Each configuration change
 * rebuilds the whole view and loads the page again.
 */
package com.talnora.invite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.invite.ui.view.InformaView;
import com.talnora.invite.utils.EfunInviteHelper;
import com.talnora.invite.utils.FBControls;
import com.talnora.platform.login.comm.bean.SwitchInviteBean;

import java.io.UnsupportedEncodingException;

public class InformaActivity extends Activity {

	static final boolean DISABLE_SSL_CHECK_FOR_TESTING = false;
	static final String mimeType = "text/html";

	private WebView webView;

	private String url;
	private SwitchInviteBean bean;
	private String encoding = "UTF-8";
	private String infoMessage = null;
	private InformaView informaView;
	private ImageView closeImageView;

	/**
	 * The title and fullscreen window features must be requested before setContentView, which init
	 * calls, or Android throws.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// May be null; startShowWebview then skips the explain URL.
		bean = EfunInviteHelper.getLocalSwitchInviteBean(this);
		infoMessage = createString("efun_invite_inform");
		init();

	}

	/**
	 * Creates a fresh InformaView each time it runs, so a repeat call drops the old WebView and
	 * starts a new load with a new dialog.
	 */
	private void init() {
		informaView = new InformaView(this);
		setContentView(informaView);
		closeImageView = informaView.getCloseImageView();
		closeImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		try {

			startShowWebview();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The address is picked in this order: bean.getExplainUrl(), then the efun_invite_website
	 * resource, then inline HTML built from infoMessage.
	 */
	private void startShowWebview() throws UnsupportedEncodingException {

		webView = informaView.getWebView();
		webView.getSettings().setDefaultTextEncodingName(encoding);
		// Dismissed only in onPageFinished; because it is cancelable, the user can also close it
		// with back.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(true);
		dialog.show();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops loading, so a page with a certificate error is never shown.
				super.onReceivedSslError(view, handler, error);
				handler.cancel();// Android默认的处理方式
			}

		});

		if (bean != null) {
			url = bean.getExplainUrl();
		}

		if (TextUtils.isEmpty(url)) {
			url = EfunResourceUtil.findStringByName(this, "efun_invite_website");
		}

		if (!TextUtils.isEmpty(url)) {
			// 仅当ExplainUrl存在,或者必须打开这个网址才显示的时候，进入这一步
			webView.loadUrl(url);
		} else {
			// 当没有详细说明地址的时候，加载默认的文字
			infoMessage = "<html>" + infoMessage.replace("**", "<br/>")
					+ "</html>";
			Log.d("efun", infoMessage);
			webView.loadDataWithBaseURL("", infoMessage, "text/html", encoding,
					"");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		init();
	}

	/**
	 * Looks up a string resource by name, prefixed with the lowercased language when one is set.
	 * For example, language "KO" and name "efun_invite_inform" read "ko_efun_invite_inform"; the
	 * unprefixed name is used only when the language is empty.
	 */
	public String createString(String name) {
		String language = FBControls.instance().getLanguageBean().toLowerCase();
		String string = "";
		if (!TextUtils.isEmpty(language)) {
			string = EfunResourceUtil.findStringByName(this, language + "_" + name);
		} else {
			string = EfunResourceUtil.findStringByName(this, name);
		}

		return string;
	}
}
