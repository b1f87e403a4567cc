/*
 * Decides how the game starts. It reads the SDKConfig array from the bundled SDK.conf, and a
 * passport entry not marked as an OBB pack sends the user straight to FxUnityPlayerActivity.
 * Otherwise it looks for the main expansion file for the current version code in the app's OBB
 * directory. If that file exists, the player starts. If not, the download layout is shown and
 * CdnDownload is started. The back key asks for confirmation before ending the whole process.
 */
package com.zenretro.bombspeedtw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zenbevio.wydsdk.FxUnityPlayerActivity;
import com.zenbevio.wydsdk.SdkUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadActivity extends Activity{
	int iVersionCode;
	String sObbFileName;
	String sObbPath;
	String sPackageName;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing or malformed SDK.conf throws JSONException, which is only logged, so startup
		// falls through to the OBB check.
		try {
			String sSDKConfig = SdkUtils.getResFileContent("SDK.conf", this);
			JSONArray jsSDKArray = new JSONObject(sSDKConfig).getJSONArray("SDKConfig");
			if(jsSDKArray != null && jsSDKArray.length()>0)
			{
				for(int i=0;i<jsSDKArray.length();i++)
				{
					JSONObject jsSdkConfig = jsSDKArray.getJSONObject(i);
					String strSDKType = jsSdkConfig.optString("SDKType", "");
					if(strSDKType.equals("passport"))
					{
						// Passport builds without an OBB pack skip the resource download
						boolean bNotObbPack = !jsSdkConfig.optString("isOBBPack","").equals("true");
						if(bNotObbPack)
						{
							Intent it = new Intent(DownLoadActivity.this,FxUnityPlayerActivity.class);
							startActivity(it);
							// The return is required so that onCreate does not go on to the OBB
							// check and start a second activity.
							finish();
							return;
						}
					}
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        sPackageName = getPackageName();

        try {
            iVersionCode = getPackageManager().getPackageInfo(sPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
        // Follows the expansion-file naming main.<versionCode>.<package>.obb, so version 12 gives
        // main.12.com.zenretro.bombspeedtw.obb. If the version lookup failed, the code stays 0.
        sObbFileName = "main." + iVersionCode + "." + sPackageName + ".obb";
        sObbPath   = getObbDir().getAbsolutePath();

		File fileObb = new File(sObbPath, sObbFileName);
		
		if(fileObb.exists())
		{
			Intent it = new Intent(DownLoadActivity.this,FxUnityPlayerActivity.class);
			startActivity(it);
			finish();
		}else
		{
			
			// Keeps the display awake while this window is visible, for as long as the download
			// screen is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(R.layout.layout_download);
	        CdnDownload cdnDownload = CdnDownload.getInstance(this);
	        cdnDownload.startCdnDownload();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK) {
			try {
				// If the icon lookup throws, no dialog appears and the key goes to the default
				// handling, which closes the activity.
				new AlertDialog.Builder(DownLoadActivity.this).setMessage("앱을 종료하시겠습니까? 종료 시 리소스 다운로드도 종료되며 기존에 다운로드된 파일도 삭제될 수 있습니다.").setTitle("")
						.setIcon(getPackageManager().getApplicationIcon(getPackageName()))
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
				                // Confirming kills the process outright, so any running download
				                // ends with it.
				                android.os.Process.killProcess(android.os.Process.myPid());  
				                System.exit(0); 
							}
						}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
							// Cancel only dismisses the dialog, and the activity and download keep
							// running.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
