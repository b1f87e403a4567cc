/*
 * Dispatches push-service commands to the IWYDPush supplied at construction. Message.what holds a
 * Common constant and obj holds a string payload. Unknown codes toast the payload. initSDK
 * forwards config to the push SDK only when it is non-null and non-empty.
 */
package com.privelix.handler.push;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.privelix.push.IWYDPush;
import com.privelix.push.util.Common;

public class PushHandler extends Handler {

	private IWYDPush push;

	/**
	 * @return the push
	 */
	public IWYDPush getPush() {
		return push;
	}

	public PushHandler(IWYDPush push) {
		super();
		this.push = push;
	}

	public void initSDK(String config) {
		String lastInfo = "";
        if (config != null &&  config.length() > 0) {
            lastInfo = config;
            push.initSDK(lastInfo);
        }
	}
	@Override
	public void handleMessage(Message msg) {

		Log.e("handleMessage", "msg.what:" + msg.what);
		// Every code calls toString on obj, so a message with a null obj cannot be handled.
		String info = msg.obj.toString();
		switch (msg.what) {
		case Common.REGISTER: {
			push.register(info);
			break;
		}
		case Common.UNREGISTER:
			push.unregister(info);
			break;
		case Common.OTHERS:
			push.others(info);
			break;
		case Common.SETTAG:
			push.setTag(info);
			break;
		case Common.DELETETAG:
			push.deleteTag(info);
			break;
		default:
			Toast.makeText(push.getContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
			break;

		}

	}
}
