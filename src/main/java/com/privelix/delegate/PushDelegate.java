/*
 * Forwards push service results to a native callback object. Each result method logs, and when the
 * native address from setDelegate is non-zero it calls stringToJson with a function name and type.
 * stringToJson posts a runnable to WydExtenderBase.runOnGLThread. The runnable calls
 * callbackByMethodName on the object set by setCallbackObject with the address, the function name
 * and the message. With address 0 the result is only logged. For example, onSetTagResult("t1")
 * with address 7 logs onSetTagResult(7)...t1 and ends in callbackByMethodName(7, "setTag", "t1").
 */
package com.privelix.delegate;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class PushDelegate implements IPushDelegate {

	private PushDelegate pushDelegate;

	/**
	 * Native callback object address; while it is 0 no result is forwarded.
	 */
	private long m_cppObjAddr = 0;
	/**
	 * Cast to WydExtenderBase when a runnable runs; while null nothing is delivered.
	 */
	private Object m_callbackObject = null;

	public PushDelegate() {
	    this.m_cppObjAddr = 0;
	}

	public void setCallbackObject(Object obj) {
	m_callbackObject = obj;
	}

	@Override
	public void setDelegate(long cppObjAddr) {
	    m_cppObjAddr = cppObjAddr;

	}

	@Override
	public long getDelegate() {
	    return m_cppObjAddr;
	}

	/**
	 * A null message throws NullPointerException from toString; JSONException is the only
	 * exception caught.
	 */
	public void stringToJson(String function, String type, String message) {
	    JSONObject json = new JSONObject();
	    try {
		json.put("ReturnType", type);
		json.put("ResultMessage", message.toString());

	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    Log.i("PushDelegate", "before runOnGLThread");

	    // The runnable receives function as the method name and the message string itself as its
	    // argument.
	    WydExtenderBase.runOnGLThread(new WydAccountCallbackRunnable(
		    m_callbackObject, function, message));

	}

	class WydAccountCallbackRunnable implements Runnable {
	    private Object m_callbackObject;
	    private String m_methodName;
	    private String m_jsonArg;

	    WydAccountCallbackRunnable(Object obj, String methodName,
		    String jsonArg) {
		m_callbackObject = obj;
		m_methodName = methodName;
		m_jsonArg = jsonArg;
	    }

	    /**
	     * m_cppObjAddr is read from the outer object when this runs, not when it is posted.
	     */
	    public void run() {
		if (m_callbackObject != null) {
		    Log.i("PushDelegate", "PushDelegate()");
		    WydExtenderBase callbackObj = (WydExtenderBase) m_callbackObject;
		    callbackObj.callbackByMethodName(m_cppObjAddr, m_methodName,
			    m_jsonArg);
		    Log.i("PushDelegate", "PushDelegate()");
		}
	    }
	}

	/**
	 * Function names per result: register, unregister, setTag, deleteTag, onTextMessage,
	 * notifactionShowed and notifactionClicked.
	 */
	@Override
	public void onRegisterResult(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format("onRegisterResult(%d)...%s",
			m_cppObjAddr, message);
		Log.i("onRegisterResult", tip);
		stringToJson("register", "onRegister", message);

	    } else {
		String tip = "Register delegate=null" + message;
		Log.i("Register", tip);
	    }

	}

	@Override
	public void onUnregisterResult(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format("onunRegisterResult(%d)...%s",
			m_cppObjAddr, message);
		Log.i("onunRegisterResult", tip);
		stringToJson("unregister", "onunregister", message);

	    } else {
		String tip = "unRegister delegate=null" + message;
		Log.i("Register", tip);
	    }

	}

	@Override
	public void onSetTagResult(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format("onSetTagResult(%d)...%s",
			m_cppObjAddr, message);
		Log.i("onsetTag", tip);
		stringToJson("setTag", "onsetTag", message);

	    } else {
		String tip = "setTag delegate=null" + message;
		Log.i("onsetTag", tip);
	    }
	}

	@Override
	public void onDeleteTagResult(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format("onDeleteTagResult(%d)...%s",
			m_cppObjAddr, message);
		Log.i("onDeleteTag", tip);
		stringToJson("deleteTag", "onDeleteTag", message);

	    } else {
		String tip = "DeleteTag delegate=null" + message;
		Log.i("onDeleteTag", tip);
	    }
	}

	@Override
	public void onTextMessage(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format("onTextMessage(%d)...%s",
			m_cppObjAddr, message);
		Log.i("onTextMessage", tip);
		stringToJson("onTextMessage", "onTextMessage", message);

	    } else {
		String tip = "onTextMessage delegate=null" + message;
		Log.i("onTextMessage", tip);
	    }

	}

	@Override
	public void onOthersResult(String type, String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format("onOthersResult(%d)...%s:%s",
			m_cppObjAddr, type, message);
		Log.i("onOthersResult", tip);
		// The caller's type is passed through as the type, while the function group is always
		// "others".
		stringToJson("others", type, message);

	    } else {
		String tip = "onOthersResult delegate=null" + message;
		Log.i("onOthersResult", tip);
	    }

	}

	@Override
	public void onNotifactionShowedResult(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format(
			"onNotifactionShowedResult(%d)...%s", m_cppObjAddr,
			message);
		Log.i("onNotifactionShowedResult", tip);
		stringToJson("notifactionShowed", "onNotifactionShowed", message);

	    } else {
		String tip = "onNotifactionShowedResult delegate=null"
			+ message;
		Log.i("onNotifactionShowedResult", tip);
	    }

	}

	@Override
	public void onNotifactionClickedResult(String message) {
	    if (m_cppObjAddr != 0) {
		String tip = String.format(
			"onNotifactionClickedResult(%d)...%s", m_cppObjAddr,
			message);
		Log.i("onNotifactionClickedResult", tip);
		stringToJson("notifactionClicked", "onNotifactionClicked",
			message);

	    } else {
		String tip = "onNotifactionClickedResult delegate=null"
			+ message;
		Log.i("onNotifactionClickedResult", tip);
	    }

	}

		
}
