/*
 * Bridges Unity calls to the shared AliyunOss singleton. Each public static entry passes its
 * string argument, with an operation name, to callAliYun, which hands it to the matching singleton
 * method. The init branch has to run first, because it installs the callback through which every
 * result reaches Unity.
 */
package com.privelix.aliyun;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.privelix.aliyun.sdk.AliyunOss;
import com.privelix.aliyun.sdk.IAliyunCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunOssSupport {

	private static Activity getMainActivity() {
		return UnityPlayer.currentActivity;
	}

	 /**
	  * A type string that matches no branch does nothing.
	  */
	 public static void callAliYun(String type,String params) {
			if("init".equals(type)) { //初始化消息
				// Each result is wrapped as a JSON object with "type" and "params" and sent to the
				// Unity object UnityPlayerMessgeReceiver, method OSSEventHandle.
				AliyunOss.getInstance().setcallBackObj(new IAliyunCallback(){
					@Override
					public void callBack(String type,String params) {
						JSONObject jsonMessage = new JSONObject();
						try {
							jsonMessage.put("type",type);
							jsonMessage.put("params",params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage("UnityPlayerMessgeReceiver", "OSSEventHandle", jsonMessage.toString());
					}
				});
				AliyunOss.getInstance().init(getMainActivity(),params);
			}
			else if("login".equals(type)){
				AliyunOss.getInstance().login(params);
			}
			else if("putFile".equals(type)){
				AliyunOss.getInstance().putFile(params);
			}
			else if("downFile".equals(type)){
				AliyunOss.getInstance().downFile(params);
			}
			else if("deleteDir".equals(type)){
				AliyunOss.getInstance().deleteDirectory(params);
			}
	}

	public static void createBucket(String args) {
		// Goes to login, which only stores the bucket name; nothing is created on the server.
		callAliYun("login",args);
	}
	public static void putFile(String args) {
		callAliYun("putFile",args);
	}

	public static void downFile(String args) {
		callAliYun("downFile",args);
	}

	public static void initSDK(String args) {
		callAliYun("init",args);
	}
	public static void deleteDir(String args){
		callAliYun("deleteDir",args);
	}
}
