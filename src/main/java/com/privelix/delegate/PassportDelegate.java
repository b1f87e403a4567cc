/*
 * Turns account SDK results into calls on a native callback object. Each result method checks that
 * a native address has been set with setDelegate, then wraps the event type and message in JSON
 * through stringToJson. stringToJson posts a runnable to WydExtenderBase.runOnMainThread. The
 * runnable casts the object from setCallbackObject to WydExtenderBase and calls
 * callbackByMethodName with the address, a function group name and the JSON. For example,
 * onLoginSuccess("abc") with address 42 ends in callbackByMethodName(42, "login", JSON holding
 * ReturnType LoginSuccess and ResultMessage abc).
 */
package com.privelix.delegate;

import android.annotation.SuppressLint;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class PassportDelegate implements IPassportDelegate {
	public static final String LOGIN_SUCCESS = "success";
	public static final String LOGIN_FAILD = "faild";
	public static final String LOGIN_CANCEL = "cancel";

	private PassportDelegate passportDelegate;
	/**
	 * Native callback object address; while it is 0 the result methods deliver nothing.
	 */
	private long delegate;
	/**
	 * Expected to be a WydExtenderBase; it is cast when the runnable runs, and while null nothing
	 * is delivered.
	 */
	private Object m_callbackObject = null;

	public PassportDelegate() {
		delegate = 0;
	}

	public void setCallbackObject(Object obj) {
		m_callbackObject = obj;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onInitSuccess(String message) {
		if (delegate != 0) {
			stringToJson("initSDK", "Complete", message);
		}
	}

	@Override
	public void onInitFail(String message) {
		if (delegate != 0) {
			stringToJson("initSDK", "failed", message);
		}
	}

	@Override
	public void onLoginSuccess(String message) {
		if (delegate != 0) {
			// %d formats the long address, e.g. 42 gives OnLogonSuccess(42)...abc.
			String tip = String.format("OnLogonSuccess(%d)...%s", delegate,
					message);
			Log.i("PassportDelegate", tip);
			stringToJson("login", "LoginSuccess", message);
		} else {
			String tip = "OnLogonSuccess delegate=null" + message;
			Log.i("UserLogon", tip);
		}
	}

	@Override
	public void onLoginFail(String message) {
		Log.e("onLoginFail", message);
		if (delegate != 0) {
			stringToJson("login", "LoginFailed", message);
		}
	}

	@Override
	public void onLoginVerify(String message) {
		Log.d("onLoginVerify", message);
		if (delegate != 0) {
			stringToJson("login", "LoginVerify", message);
		}
	}

	@Override
	public void onLoginCancel(String message) {
		Log.e("onLoginCancel", message);
		if (delegate != 0) {
			stringToJson("login", "LoginCancel", message);
		}
	}

	@Override
	public void onLogoutSuccess(String message) {
		if (delegate != 0) {
			stringToJson("logout", "LogoutSuccess", message);
		}
	}

	@Override
	public void onLogoutFail(String message) {
		if (delegate != 0) {
			stringToJson("logout", "LogoutFail", message);
		}
	}

	@Override
	public void onRegisterSuccess(String message) {
		if (delegate != 0) {
			// Register, check, relogin, password, e-mail and XML results all share the "others"
			// group and differ only in ReturnType.
			stringToJson("others", "RegisterSuccess", message);
		}
	}

	@Override
	public void onRegisterFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "RegisterFail", message);
		}
	}

	@Override
	public void onCheck(String checkSum) {
		if (delegate != 0) {
			stringToJson("others", "Check", checkSum);
		}
	}

	@Override
	public void onCheckResponeSuccess(String message) {
		if (delegate != 0) {
			stringToJson("others", "CheckResponeSuccess", message);
		}
	}

	@Override
	public void onCheckResponeFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "CheckResponeFail", message);
		}
	}

	@Override
	public void onReloginSuccess(String message) {
		if (delegate != 0) {
			stringToJson("others", "ReloginSuccess", message);
		}
	}

	@Override
	public void onReloginFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "ReloginFail", message);
		}
	}

	@Override
	public void onChangePasswordSuccess(String message) {
		if (delegate != 0) {
			stringToJson("others", "ChangePasswordSuccess", message);
		}
	}

	@Override
	public void onChangePasswordFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "ChangePasswordFail", message);
		}
	}

	@Override
	public void onRetrievePasswordSuccess(String message) {
		if (delegate != 0) {
			stringToJson("others", "RetrievePasswordSuccess", message);
		}
	}

	@Override
	public void onRetrievePasswordFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "RetrievePasswordFail", message);
		}
	}

	@Override
	public void onBindEMailSuccess(String message) {
		if (delegate != 0) {
			stringToJson("others", "BindEMailSuccess", message);
		}
	}

	@Override
	public void onBindEMailFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "BindEMailFail", message);
		}
	}

	@Override
	public void onAnalysisXmlSuccess(String message) {
		if (delegate != 0) {
			stringToJson("others", "AnalysisXmlSuccess", message);
		}
	}

	@Override
	public void onAnalysisXmlFail(String message) {
		if (delegate != 0) {
			stringToJson("others", "AnalysisXmlFail", message);
		}
	}

	@Override
	public void onCompleteTransaction(String message) {
		if (delegate != 0) {
			// Purchase results use the "startPurchase" group with ReturnType Complete, failed or
			// cancel.
			stringToJson("startPurchase", "Complete", message);
		}
	}

	@Override
	public void onProductPurchaseFail(String message) {
		if (delegate != 0) {
			stringToJson("startPurchase", "failed", message);
		}
	}

	@Override
	public void onProductPurchaseCancel(String message) {
		if (delegate != 0) {
			stringToJson("startPurchase", "cancel", message);
		}
	}

	/**
	 * Posts no callback for any message.
	 */
	@Override
	public void onOthers(String message) {

	}

	@Override
	public void setDelegate(long cppObjAddr) {
		delegate = cppObjAddr;

	}

	@Override
	public long getDelegate() {
		return delegate;
	}

	/**
	 * Builds a JSON object with keys ReturnType and ResultMessage; a null message throws
	 * NullPointerException from toString, which the JSONException handler does not catch.
	 */
	public void stringToJson(String functionName, String type, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("ReturnType", type);
			json.put("ResultMessage", message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("WYDAccount", "before runOnGLThread");
		// The callback object is captured now, but the native address is read when the runnable
		// runs, so a later setDelegate changes it.
		WydExtenderBase.runOnMainThread(new WydAccountCallbackRunnable(
				m_callbackObject, functionName, json.toString()));

	}

	class WydAccountCallbackRunnable implements Runnable {
		private Object m_callbackObject;
		private String m_methodName;
		private String m_jsonArg;

		WydAccountCallbackRunnable(Object obj, String methodName, String jsonArg) {
			m_callbackObject = obj;
			m_methodName = methodName;
			m_jsonArg = jsonArg;
		}

		/**
		 * Does nothing when no callback object was set at posting time.
		 */
		public void run() {
			if (m_callbackObject != null) {
				Log.i("WYDAccount", "WydAccountCallbackRunnable:run1()");
				WydExtenderBase callbackObj = (WydExtenderBase) m_callbackObject;
				callbackObj.callbackByMethodName(delegate, m_methodName,
						m_jsonArg);
				Log.i("WYDAccount", "WydAccountCallbackRunnable:run2()");
			}
		}
	}

}
