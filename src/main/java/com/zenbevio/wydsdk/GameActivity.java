/*
 * Hosts the Unity player and links it to one plugin SDK class chosen at run time, plus any
 * delegate classes named in the SDK.conf asset. onCreate reads the config, calls each delegate's
 * static activityOnCreate and records the first entry's SDKName. Unity then calls initPlugin to
 * construct the plugin. After that, interfaceAccess, extraInterfaceAccessRetString, getLoginUin
 * and setLoginUin call the plugin's methods by name through reflection on m_sdk and m_instance.
 * Results go back to Unity either through the plugin or through UnitySendMessage to
 * m_gameobjectname. Each lifecycle callback is passed to WydDelegateManager before or after the
 * superclass call, as RunBeforeSuperUtil decides for each method name.
 */
package com.zenbevio.wydsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.privelix.util.RunBeforeSuperUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;

public class GameActivity extends UnityPlayerActivity {

	static final String tag = "GameActivity";
	// 是否有OnExit回调代理
	public static boolean m_bHasOnExitDelegate = false;
	/**
	 * The plugin class and instance stay null until an initPlugin call succeeds. The reflective
	 * call methods below need both; with m_sdk null they fail inside their catch blocks and do
	 * nothing or return null.
	 */
	Class<?> m_sdk = null;
	Constructor<?> m_ct = null;
	Object m_instance = null;
	String m_gameobjectname = null;
	/**
	 * Holds the JSON text of the last SDKConfig entry read by invokeSdkOnCreate. m_strSDKName
	 * comes only from the first entry, with slashes turned into dots.
	 */
	String m_strSdkConfig = null;
	String m_strSDKName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(tag, "onCreate");

		super.onCreate(savedInstanceState);

		//处理WydDelegate及OnExit
		WydExtenderBase.setActivity(this);
		invokeSdkOnCreate(savedInstanceState);
	}

	public void unitycallback(String methodName, String resultJson) {
		Log.e(tag, "unitycallback methodName = " + methodName
				+ " resultJson = " + resultJson);
		// A plugin that extends WydExtenderBase handles the result itself. Otherwise the result
		// goes straight to the Unity object named by initPlugin, so initPlugin must have run
		// first.
		if (null != m_instance && m_instance instanceof WydExtenderBase) {
			WydExtenderBase ins = (WydExtenderBase) m_instance;
			ins.unitycallback(methodName, resultJson);
		} else {
			UnityPlayer.UnitySendMessage(m_gameobjectname, methodName,
					resultJson);
		}
	}

	/*
	 * 构造sdk实例
	 */
	public void initPlugin(String sdkname, String gameobjectname) {
		Log.v(tag, "initPlugin className = " + sdkname + ",gameobjectname = "
				+ gameobjectname);
		m_gameobjectname = gameobjectname;
		try {
			// Accepts a slash-separated name, so "com/a/Sdk" becomes "com.a.Sdk". The class needs
			// a public constructor taking a primitive long; reflection widens the boxed int 1 to
			// 1L. Any failure is only logged.
			m_sdk = Class.forName((sdkname).replace("/", "."));
			Constructor<?> cons = m_sdk.getConstructor(Long.TYPE);
			m_instance = cons.newInstance(1);
			if (null != m_instance && m_instance instanceof WydExtenderBase) {
				WydExtenderBase ins = (WydExtenderBase) m_instance;
				ins.setGameobjectname(gameobjectname);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 创建Sdk实例
	 */
	public void initPlugin(String gameobjectname) {
		Log.d(tag, "initPlugin gameobjectname = " + gameobjectname);

		m_gameobjectname = gameobjectname;

		// SDKConfig
		if (m_strSdkConfig == null || m_strSdkConfig.length() == 0) {
			Log.e("NULLEXCEPTION", "sdkname is null");
		}

		try {
			m_sdk = Class.forName(m_strSDKName);
			Constructor<?> cons = m_sdk.getConstructor(Long.TYPE);
			m_instance = cons.newInstance(1);
			if (m_instance instanceof WydExtenderBase) {
				((WydExtenderBase) m_instance).setGameobjectname(gameobjectname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Sdk调用函数
	 */
	public void interfaceAccess(String methodname, String jsondata) {
		Log.d(tag, "interfaceAccess methodName = " + methodname + ",arg = "
				+ jsondata);
		try {
			// Only public methods taking one String are found. Every exception, including one
			// thrown by the plugin method itself, is logged and swallowed.
			Method method = m_sdk.getMethod(methodname, String.class);
			method.invoke(m_instance, jsondata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Sdk调用函数
	 */

	public String extraInterfaceAccessRetString(String methodname, String jsondata) {
		Log.d(tag,
				"extraInterfaceAccessRetString methodName = " + methodname
						+ ",arg = " + jsondata);

		String sRet = null;
		Object objString = null;
		try {
			Method method = m_sdk.getMethod(methodname, String.class);
			objString = method.invoke(m_instance, jsondata);
			// A method that returns something other than a String makes the cast throw, so the
			// result is null, the same as for a missing method or any other failure.
			sRet = (String) objString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sRet;
	}

	public String getLoginUin(String methodname) {
		Log.d(tag, "getLoginUin methodName = " + methodname);

		String sRet = null;
		try {
			// Looks up a public method with no parameters. A null return makes toString throw, so
			// sRet stays null, which the log below prints as "null".
			Method method = m_sdk.getMethod(methodname);
			sRet = method.invoke(m_instance).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("getLoginUin:sRet", String.valueOf(sRet));
		return sRet;
	}

	public void setLoginUin(String methodname, String jsondata) {
		Log.d(tag, "setLoginUin methodName" + methodname + ",arg = " + jsondata);
		try {
			Method method = m_sdk.getMethod(methodname, String.class);
			method.invoke(m_instance, jsondata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void backKeyPress(String jsondata) {
		Log.d(tag, "backKeyPress arg = " + jsondata);
		// With no onExit delegate the back key does nothing here, not even finish. The activity
		// itself is passed to the delegates in a one-element array.
		if (m_bHasOnExitDelegate) {
			Object[] objArry = new Activity[1];
			objArry[0] = this;
			WydDelegateManager.onOthers("onExit", objArry);
		} else {
			Log.e("m_bHasOnExitDelegate", "false");
		}
	}

	/*
	 * 生命周期相关
	 */
	@Override
	protected void onStart() {
		// RunBeforeSuperUtil decides for each callback name whether the delegates run before or
		// after the superclass call. Exactly one of the two delegate calls happens either way; the
		// callbacks below follow the same pattern.
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onStart");
		Log.e(tag, "onStart before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onStart();
		}
		super.onStart();
		if (!bRunFirst) {
			WydDelegateManager.onStart();
		}
	}

	@Override
	protected void onResume() {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onResume");
		Log.e(tag, "onResume before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onResume();
		}
		super.onResume();
		if (!bRunFirst) {
			WydDelegateManager.onResume();
		}
	}

	@Override
	protected void onPause() {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onPause");
		Log.e(tag, "onPause before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onPause();
		}
		super.onPause();
		if (!bRunFirst) {
			WydDelegateManager.onPause();
		}
	}

	@Override
	protected void onStop() {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onStop");
		Log.e(tag, "onStop before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onStop();
		}
		super.onStop();
		if (!bRunFirst) {
			WydDelegateManager.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onDestroy");
		Log.e(tag, "onDestroy before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onDestroy();
		}
		super.onDestroy();
		if (!bRunFirst) {
			WydDelegateManager.onDestroy();
		}
		// Once the delegates and the superclass are done, the whole process is killed. This also
		// clears static state such as m_bHasOnExitDelegate and FxUnityPlayerActivity's udid.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onRestart() {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onRestart");
		Log.e(tag, "onRestart before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onRestart();
		}
		super.onRestart();
		if (!bRunFirst) {
			WydDelegateManager.onRestart();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onSaveInstanceState");
		Log.e(tag, "onSaveInstanceState before super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onOthers("onSaveInstanceState",
					new Object[] { outState });
		}
		super.onSaveInstanceState(outState);
		if (!bRunFirst) {
			WydDelegateManager.onOthers("onSaveInstanceState",
					new Object[] { outState });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onActivityResult");
		Log.e(tag, "onActivityResult after super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (!bRunFirst) {
			WydDelegateManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		boolean bRunFirst = RunBeforeSuperUtil
				.getIsMethodRunBeforeSuper("onNewIntent");
		Log.e(tag, "onNewIntent after super : " + bRunFirst);
		if (bRunFirst) {
			WydDelegateManager.onNewIntent(intent);
		}
		super.onNewIntent(intent);
		if (!bRunFirst) {
			WydDelegateManager.onNewIntent(intent);
		}
	}

	// 调用每个SDK的activityOnCreate方法
	private void invokeSdkOnCreate(Bundle savedInstanceState) {
		Log.e(tag, "invokeSdkOnCreate");
		// A missing asset gives null and an empty file gives ""; both skip all delegate set-up.
		String strConfig = SdkUtils.getResFileContent("SDK.conf", this);

		if (strConfig == null || strConfig.length() == 0) {
			return;
		}

		JSONObject js;
		try {
			js = new JSONObject(strConfig);
			JSONArray jsSDKArray = js.getJSONArray("SDKConfig");

			// The try wraps the whole loop, so the first caught exception stops processing of the
			// remaining entries.
			for (int i = 0; (jsSDKArray != null && jsSDKArray.length() > 0 && i < jsSDKArray.length()); i++) {

				JSONObject jsSdkConfig = jsSDKArray.getJSONObject(i);
				Log.e("jsSdkConfig", jsSdkConfig.toString());
				m_strSdkConfig = jsSdkConfig.toString();

				// Only index 0 can set the plugin name; later entries just run their delegates and
				// onExit flags.
				if (i == 0 && jsSdkConfig.has("SDKName")) {
					String strSDKName = jsSdkConfig.getString("SDKName");
					strSDKName = strSDKName.replace("/", ".");
					m_strSDKName = strSDKName;
				}
				if (jsSdkConfig.has("SDKchannelId")) {
					jsSdkConfig.getString("SDKchannelId");
				}

				if (jsSdkConfig.has("SDKOtherConfig")) {
					JSONObject jsSdkConfigOthers = jsSdkConfig
							.getJSONObject("SDKOtherConfig");

					if (jsSdkConfigOthers.has("WydDelegate")) {
						String newClassName = jsSdkConfigOthers.getString(
								"WydDelegate").replace("/", ".");
						String param = jsSdkConfig.toString();

						// Loads the delegate class named by WydDelegate. Its activityOnCreate must
						// be public and static, taking a Bundle, an Activity and a String, because
						// invoke is given the Class object as receiver. It receives the whole
						// entry as JSON text.
						Class<?> cl = Class.forName(newClassName);

						Method method = cl.getMethod("activityOnCreate",
								new Class[] { Bundle.class, Activity.class,
										String.class });
						method.invoke(cl,
								new Object[] { savedInstanceState, this, param });
					}

					if (jsSdkConfigOthers.has("onExit")) {
						String sExit = jsSdkConfigOthers.getString("onExit");
						// Only the exact string "true" sets the flag, and no later entry clears
						// it.
						if (sExit.equals("true")) {
							Log.e("sExit", sExit);
							m_bHasOnExitDelegate = true;
						}
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * On a dialog click, the positive button finishes the activity; the negative button and any
	 * other button just let the dialog close.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// "确认"按钮退出程序
				finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
				break;
			default:
				break;
			}
		}
	};
}
