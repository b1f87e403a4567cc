/*
 * Checks network reachability by sending GET requests on a background thread while a progress
 * dialog is shown, and reports the outcome to an IReachableCallback on the main thread. start
 * builds the URL, asks for the dialog on the main thread, and starts a worker that makes up to
 * three attempts with a 5-second connect timeout. A success sends message 1, which cancels the
 * dialog and calls onSuccessCallback with the constructor's args. A third failure sends 2, which
 * calls onFailedCallback. A break message queued for 7 seconds after the worker starts cancels the
 * dialog whatever the outcome.
 */
package com.privelix.http;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evlelor.kr.cocfc.google.R;
import com.privelix.passport.ASynPassport;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpURLReachable {
	private IReachableCallback callback;
	private String[] argsSuccess;
	private URL requestUrl;
	private String urlRequest;
	private ProgressDialog progressDialog;
	private Handler handlerRequestResult;
	
	/**
	 * The what code for the delayed message that only cancels the dialog and calls no callback.
	 */
	private final int BREAK_COMMAND = 3;
	public HttpURLReachable(final IReachableCallback callback,final String[] args,String url) {
		this.callback = callback;
		this.argsSuccess = args;
		this.urlRequest = url;
		// The handler is bound to the main looper, so result handling and dialog cancels run
		// there; it exists before start() lets the worker use it.
				handlerRequestResult = new Handler(Looper.getMainLooper()){  
					public void handleMessage(android.os.Message msg) {
						switch(msg.what){
						case 1: {
							progressDialog.cancel();
							callback.onSuccessCallback(argsSuccess);
							break;
						}
						case 2 :{
							progressDialog.cancel();
							callback.onFailedCallback();
							break;
						}
						case BREAK_COMMAND :{
							progressDialog.cancel();
							break;
						}
						default:break;
						}
					}
				};
	}
	
	/**
	 * Checks the URL that the string resource net_reachable_url gives.
	 */
	public HttpURLReachable(IReachableCallback callback,String[] args) {
		// Needs ASynPassport's main activity to exist, since it reads the URL from that activity's
		// resources.
		this(callback,args, ASynPassport.getMainActivity().getString(R.string.net_reachable_url));
	}
	public void start(){
		try {
			// A MalformedURLException is printed and not rethrown, so start goes on to show the
			// dialog and run the worker.
			newURL();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		ASynPassport.runOnMainThread(new Runnable(){

			@Override
			public void run() {
				progressDialog = ProgressDialog.show(ASynPassport.getMainActivity(), "请稍候", "正在检查网络");	
			}
			
		});
		new Thread(new Runnable(){
			final int TRY_MAX = 4;
			int count = TRY_MAX;
			@Override
			public void run() {
				Message breakMsg = new Message();
				breakMsg.what = BREAK_COMMAND;
				// Queued before any attempt, so 7000 ms later the dialog is cancelled even if
				// attempts are still running or a result was already handled.
				handlerRequestResult.sendMessageDelayed(breakMsg,7000);
				// The pre-decrement from 4 runs the body with count 3, 2 and 1, which gives three
				// attempts.
				while((--count)>0){
					try {
						HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
						//设置本机的最长响应时间
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						// Calling getResponseCode makes the request happen; any status, even an
						// error code, counts as reachable, because only an exception leads to
						// another attempt.
						conn.getResponseCode();
						String info = "成功了";
						Log.e("查看网络", info);
						Message msg = new Message();
						msg.what = 1;
						handlerRequestResult.sendMessage(msg);
						break;
					} catch (Exception e) {
						e.printStackTrace();
						int tryTime = TRY_MAX - count;
						// Only the last attempt, with count 1, reports failure; earlier failures
						// retry at once with no delay.
						if(count==1){
							Message msg = new Message();
							msg.what = 2;
							handlerRequestResult.sendMessage(msg);
						}
					}
				}
				
			}
			
		}).start();
	}
	
	private void newURL() throws MalformedURLException{
		requestUrl = new URL(urlRequest);
	}
}
