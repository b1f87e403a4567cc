/*
 * Turns a JSON purchase request into one EfunPlatform Google payment call, passing the user id
 * that WYDAccount_KR stored at login. The SDK's callbacks only log, so no purchase result goes
 * back to the delegate or to Unity from here.
 */
package com.privelix.passport.impl;

import android.content.Context;
import android.util.Log;

import com.talnora.core.tools.EfunReportListener;
import com.talnora.os.entrance.EfunPlatform;
import com.privelix.passport.ASynPassport;
import com.privelix.passport.IWYDPurchase;

import org.json.JSONException;
import org.json.JSONObject;

public class WYDPurchase_KR extends IWYDPurchase {

	public WYDPurchase_KR(Context context) {
		super(context);
	}

	@Override
	public void initSDK(String strArg) {

	}

	@Override
	public void startPurchase(String strArg) {

		String creditId = "";
		String serverId = "";
		String playerLevel = "";
		String playerName = "";
		String remark = "";
		String roleId = "";
		String serverName = "";
		String skuPayId = "";

		try {
			JSONObject js = new JSONObject(strArg);
			// productId fills both creditId and skuPayId, orderid travels as remark, and roleLevel
			// and roleName become playerLevel and playerName. On bad JSON every field stays "" and
			// the payment still starts.
			creditId = js.optString("productId", "");
			serverId = js.optString("serverId", "");
			playerLevel = js.optString("roleLevel", "");
			playerName = js.optString("roleName", "");
			remark = js.optString("orderid", "");
			roleId = js.optString("roleId", "");
			serverName = js.optString("serverName", "");
			skuPayId = js.optString("productId", "");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		Log.i("efun purchase", creditId + serverId + playerLevel + playerName
				+ remark + roleId + serverName + skuPayId);

		// WYDAccount_KR.mUserId is null here if no login has succeeded in this process.
		EfunPlatform.getInstance().efunGooglePay(
				ASynPassport.getMainActivity(), WYDAccount_KR.mUserId,
				creditId, serverId, playerLevel, playerName, remark, roleId,
				serverName, skuPayId, new EfunReportListener() {

					@Override
					public void efunWallet(String efunOrderId, String orderId,
							String arg2, String arg3, String arg4, String arg5,
							String arg6, String arg7) {
						Log.i("efun", "efunWallet" + efunOrderId);// 成功
					}

					@Override
					public void efunError() {
						// 失败
						Log.i("efun", "efunError");
					}
				});
		Log.i("efun purchase over?", creditId + serverId + playerLevel
				+ playerName + remark + roleId + serverName + skuPayId);
	}

}
