/*
 * Static helpers reached through UnityPlayer.currentActivity answer queries from the Unity side:
 * the locale string, the SDK level, a hashed device ID, a permission check, and setting or
 * clearing the keep-screen-on window flag. Permission requests take two steps. First,
 * getPermission stores the permission, game object and method name in static fields and asks the
 * system. Later, onOthers receives the forwarded onRequestPermissionsResult event and replies to
 * Unity with "true" or "false" through UnitySendMessage. Only one pending request is tracked, so a
 * second getPermission call before the result arrives replaces the stored target.
 */
package com.privelix.androidFun;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.privelix.application.delegate.IActivityDelegate;

import java.util.Locale;

public class AndroidFuntion implements IActivityDelegate {
	
	/**
	 * Request code used for every permission request, whatever permission is asked for; onOthers
	 * matches results against it.
	 */
	static int CODE_FOR_READ_EXTERNAL_STORAGE=50004;
	/**
	 * Set by getPermission and read by onOthers to match the result and address the Unity
	 * callback.
	 */
	static String m_sPermission="";
	static String sGameObjectName="";
	static String sCallFun="";
	
	public static String getSystemLanguage(){    
		Log.i("LWJ", "getSystemLanguage "+Locale.getDefault().toString() );
		return Locale.getDefault().toString();
    }
	
	public static String getAndroidSystemVersion(){    
		//get Android system api version
		Log.i("LWJ", "getAndroidSystemVersion "+android.os.Build.VERSION.SDK_INT);
        // SDK level as a decimal string, e.g. 23 becomes "23".
        return new StringBuilder(String.valueOf(android.os.Build.VERSION.SDK_INT)).toString();
    }
	
	public static String getHavePermission(String sPermission){    
		// The result is the string "true" or "false", not a boolean.
		String isHavePermission="false";
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, sPermission) == PackageManager.PERMISSION_GRANTED) {
			// Have permission, do the thing!
			isHavePermission="true";
		}
		Log.i("LWJ", "getHavePermission sPermission= "+sPermission+ ","+ isHavePermission);
		return isHavePermission;
    }
	
	public static void getPermission(String gameObjectName,String callbackName,String sPermission){    
		Log.i("LWJ", "getPermission "+gameObjectName+ " , "+ callbackName+" , "+  sPermission);
		m_sPermission=sPermission;
		sGameObjectName = gameObjectName;
		sCallFun= callbackName;
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity ,new String[]{sPermission},CODE_FOR_READ_EXTERNAL_STORAGE);
		
    }
	
	public static String getDeviceId(){
		String DeviceID="";//MD5(device id)
		try{
			String id = Settings.Secure.getString( UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// When the ID equals this fixed value, the build serial is hashed instead.
			id = id.equals("9774d56d682e549c")?android.os.Build.SERIAL:id;
			// A null ID or any failure here is caught below, so the method then returns the empty
			// string.
			DeviceID = MD5.md5Digest(id);
		}catch(Throwable e){
			
		}
		Log.i("LWJ", "getDeviceId return = "+ DeviceID );
		return DeviceID;
	}
	
	public static void SetScreen_ON(){
		Log.i("LWJ", "SetScreen_ON");
		// runOnUiThread runs the flag change on the activity's UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
	    {
	      public void run(){
				UnityPlayer.currentActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
        });
	}
	
	public static void SetScreen_OFF(){
		Log.i("LWJ", "SetScreen_OFF");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
	    {
	      public void run(){
				UnityPlayer.currentActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
        });
	}
	
	@Override
	public void onCreate(Context context) {
		
	}
	
	@Override
	public void onOthers(Context context, String event, Object[] args) {
		if (event.equals("onRequestPermissionsResult")) {
			Log.i("LWJ", "onRequestPermissionsResult ");
			// args is expected as [request code, permission, grant result]; a result with another
			// request code is ignored.
			if((int)args[0]==CODE_FOR_READ_EXTERNAL_STORAGE){
				// Only an exact match with the stored permission that was granted reports "true";
				// a denial or a different permission reports "false".
				if(((String)args[1]).equals(m_sPermission) && (int)args[2]== PackageManager.PERMISSION_GRANTED){
					Log.i("LWJ", "onRequestPermissionsResult m_sPermission = "+m_sPermission+", true");
					(new Thread(new Runnable() {
				        @Override
				        public void run() {
				            UnityPlayer.UnitySendMessage(sGameObjectName, sCallFun, "true");
				        }
				    })).start();
				}else{
					Log.i("LWJ", "onRequestPermissionsResult m_sPermission = "+m_sPermission+", false");
					(new Thread(new Runnable() {
				        @Override
				        public void run() {
				            UnityPlayer.UnitySendMessage(sGameObjectName, sCallFun, "false");
				        }
				    })).start();
				}
			}
		}
	}
}
