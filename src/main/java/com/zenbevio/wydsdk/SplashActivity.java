/*
 * First screen shown. It gets read access to external storage when needed, then sends the player
 * to the game or to the downloader. On Android 6 and later without that permission, the platform's
 * permission dialog is shown first and then the system request. The result leads to EnterGame
 * whether or not access is granted. EnterGame picks the next activity from SDK.conf and finishes
 * this one.
 */
package com.zenbevio.wydsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.talnora.os.entrance.EfunPlatform;
import com.talnora.permission.popup.callback.EfunPermissionPopupCallback;
import com.zenretro.bombspeedtw.DownLoadActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	final int permissionCode1 = 30012;
	final int permissionCode2 = 30013;
	final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("SplashTag", "SplashActivity onCreate requestPermissions =" + "" + Build.VERSION.SDK_INT + (ContextCompat.checkSelfPermission(this, permission) !=
				PackageManager.PERMISSION_GRANTED));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (ContextCompat.checkSelfPermission(this, permission) !=
					PackageManager.PERMISSION_GRANTED) {
				Log.i("SplashTag", "AlertDialog PermissionsInfoMessage");

				EfunPlatform efunPlatform = EfunPlatform.getInstance();
				efunPlatform.efunPermissionDialog(SplashActivity.this, new EfunPermissionPopupCallback() {
					@Override
					public void onFinish() {
						Log.i("wydefun", "EfunPermissionPopupCallback onFinish");
						// The same message appears twice, long then short. Toasts queue, so it
						// stays on screen for both durations in turn. The message asks the player
						// to allow storage access, which is needed to install the game.
						Toast.makeText(SplashActivity.this, "저장공간은 게임 설치에 꼭 필요한 권한입니다. 거부 시 게임 설치에 오류가 발생할 수 있으니 권한에 동의하고 다운로드하시기를 권장합니다. (설정-애플리케이션-게임-권한)",
								Toast.LENGTH_LONG).show();
						Toast.makeText(SplashActivity.this, "저장공간은 게임 설치에 꼭 필요한 권한입니다. 거부 시 게임 설치에 오류가 발생할 수 있으니 권한에 동의하고 다운로드하시기를 권장합니다. (설정-애플리케이션-게임-권한)",
								Toast.LENGTH_SHORT).show();
						//版本支持动态权限检查的话，授权权限
						ActivityCompat.requestPermissions(SplashActivity.this, new String[]{permission}, permissionCode1);
					}
				});

			} else {

				Log.i("SplashTag", "enterGame1");
				EnterGame();
			}
		else {
			Log.i("SplashTag", "enterGame1");
			EnterGame();
		}
	}

	public void EnterGame() {

		try {

			// Opens FxUnityPlayerActivity when any entry has SDKType "passport" and an isOBBPack
			// other than "true"; optString treats missing keys as "". Otherwise DownLoadActivity
			// opens, including after a JSON error. Either way this activity finishes.
			String strConfig = SdkUtils.getResFileContent("SDK.conf", this);

			JSONObject js = new JSONObject(strConfig);
			JSONArray jsSDKArray = js.getJSONArray("SDKConfig");
			if (jsSDKArray != null && jsSDKArray.length() > 0) {
				for (int i = 0; (i < jsSDKArray.length()); i++) {

					JSONObject jsSdkConfig = jsSDKArray.getJSONObject(i);
					String sdkType = jsSdkConfig.optString("SDKType", "");
					if (sdkType.equals("passport")  && !jsSdkConfig.optString("isOBBPack","").equals("true")) {
						Intent intent = new Intent(this, FxUnityPlayerActivity.class);
						startActivity(intent);
						finish();
						return;
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Intent intent = new Intent(this, DownLoadActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("SplashTag", "(requestCode==permissionCode1)=" + (requestCode == permissionCode1) + "," + java.util.Arrays.toString(permissions) + java.util.Arrays.toString(grantResults));

		// Other request codes are ignored. Granted or denied, the game is entered; only the logged
		// word differs, so a denial still moves on.
		if (requestCode == permissionCode1) {

			if (permissions.length > 0 && permissions[0].equals(permission) &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i("SplashTag", " 授权 enterGame");
				EnterGame();
			} else {
				Log.i("SplashTag", " 拒绝 enterGame");
				EnterGame();
			}
		}
	}

}
