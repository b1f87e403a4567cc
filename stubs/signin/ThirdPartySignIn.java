package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import standin.Recorder;

/**
 * Stand-in for the third-party sign-in SDKs (Facebook, Google, Kakao, Naver, Band), which are not
 * rebuilt: each hands back the id of this device's account with that provider, made the first
 * time and kept on the device (preferences "signin_thirdparty").
 */
public class ThirdPartySignIn {

	public static String signIn(Context context, String platform) {
		SharedPreferences store = context.getApplicationContext().getSharedPreferences("signin_thirdparty",
				Context.MODE_PRIVATE);
		String id = store.getString(platform, null);
		if (id == null) {
			id = platform + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			store.edit().putString(platform, id).commit();
		}
		Recorder.record(platform, "signIn " + id);
		return id;
	}
}
