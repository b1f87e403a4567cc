/*
 * Records the most recent key code from key events that the host forwards through onOthers, and
 * logs and toasts each press and release. A key down stores its code in the static key, and any
 * key up sets it back to 0. getKeyState therefore reports the last pressed key only until some
 * release follows. The three input-device callbacks do nothing.
 */
package com.privelix.handle.impl;

import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.privelix.application.delegate.IActivityDelegate;

public class KRGameController implements InputManager.InputDeviceListener, IActivityDelegate {

	/**
	 * Static, so every instance and getKeyState share one value; 0 means no key is recorded.
	 */
	static int key = 0;

	public static int getKeyState() {
		return key;
	}

	/* ----------------------------- InputDeviceListener 实现 ----------------------------- */

	@Override
	public void onInputDeviceAdded(int deviceId) {
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
	}

	@Override
	public void onCreate(Context context) {
		Log.i("KRGameController","KRGameController onCreate");
	}
	@Override
	public void onOthers(Context context, String methodName, Object[] args) {
		
		Log.i("KRGameController","onOthers = " + methodName);
		// Only the names onKeyDown and onKeyUp are handled, and args[0] must be an Integer key
		// code and args[1] a KeyEvent.
		if (methodName.equals("onKeyDown")) {
			onKeyDown((Integer)args[0], (KeyEvent)args[1]);
		}else if (methodName.equals("onKeyUp")) {
			onKeyUp((Integer)args[0], (KeyEvent)args[1]);
		}
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		
		Log.i("KRGameController", "onKeyDown keyCode= " + keyCode);
		Toast.makeText(UnityPlayer.currentActivity,"onKeyDown keyCode= " + keyCode , Toast.LENGTH_SHORT).show();
		
		key = keyCode;

	}

	public void onKeyUp(int keyCode, KeyEvent event) {
		Log.i("KRGameController", "onKeyUp keyCode= " + keyCode);
		Toast.makeText(UnityPlayer.currentActivity, "onKeyUp keyCode= " + keyCode, Toast.LENGTH_SHORT).show();
		// Any release clears the value, whichever key it is: pressing A, then B, then releasing A
		// leaves 0 although B is still down.
		key = 0;
	}
}
