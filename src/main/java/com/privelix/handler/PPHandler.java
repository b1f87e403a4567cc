/*
 * Routes account and purchase commands to the IWYDAccount and IWYDPurchase given at construction.
 * Each command is identified by Message.what and carries its payload in obj. initSDK passes a
 * non-empty config to both SDKs. handleMessage turns obj into a string, stores it in lastInfo,
 * then dispatches it to the matching SDK call, and unknown codes show the payload as a toast on
 * the account's context.
 */
package com.privelix.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.privelix.passport.IWYDAccount;
import com.privelix.passport.IWYDPurchase;

public class PPHandler extends Handler {

	
	private IWYDPurchase purchase;
	private IWYDAccount account ;
	private String lastInfo = null;

	
	
	
	/**
	 * @return the account
	 */
	public IWYDAccount getAccount() {
		return account;
	}


	/**
	 * @return the purchase
	 */
	public IWYDPurchase getPurchase() {
		return purchase;
	}


	public PPHandler(IWYDAccount account, IWYDPurchase purchase) {
		super();
		this.account = account;
		this.purchase = purchase;
	}

	public void initSDK(String config) {
		// This local shadows the lastInfo field, so initSDK never changes the field.
		String lastInfo = "";
        if (config != null &&  config.length() > 0) {
            lastInfo = config;
        }
        
        // The reference comparison still works: lastInfo stays the literal "" unless a non-empty
        // config replaced it, so both SDKs are initialized only for a non-null, non-empty config.
        if (lastInfo != "") {
			account.initSDK(lastInfo);
			
			 purchase.initSDK(lastInfo);
		}
	}
	@Override
	public void handleMessage(Message msg) {

		Log.e("handleMessage", "msg.what:" + msg.what);
		// msg.obj must be non-null, since toString is called on it for every code.
		String info = msg.obj.toString();
		lastInfo = info;
		// Codes: 0 login, 1 logout, 9 enterPlatform, 10 appUpdate, 11 startPurchase, 12 and 13 the
		// SDKs' others.
		switch (msg.what) {
		case 0: {
			// Login first tells Unity's WydPPCallback object to show its login UI, then hands the
			// payload to the account SDK.
			UnityPlayer.UnitySendMessage("WydPPCallback", "showLoginUI",
					"");
			account.login(info);
			break;
		}
		case 1:
			account.logout(info);
			break;
		case 11:
			purchase.startPurchase(info);
			break;
			
		case 9:
			account.enterPlatform(info);
			
			break;
		case 10:
			account.appUpdate(info);
			break;
		case 12:
			account.others(info);
			break;
		case 13:
			// lastInfo was set from this same message just above, so it equals info here.
			purchase.others(lastInfo);
			break;
		default:
			// The default case casts obj to String, so for unknown codes the payload must be a
			// String, not just an object with toString.
			Toast.makeText(account.getContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
			break;

		}

	}
}
