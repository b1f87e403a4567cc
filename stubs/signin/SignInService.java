package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Recorder;

/**
 * Stand-in for the platform's sign-in service, the account server behind the login URLs
 * (efunLoginPreferredUrl, efunLoginSpareUrl), which is not rebuilt. It answers the account
 * requests in-process, for accounts that it keeps itself on the device (preferences
 * "signin_standin"): the action is the last part of the request URL (login, register, changePwd,
 * forgetPwd, thirdLogin, thirdBind), the values are the request's parameters. An answer is the
 * service's JSON: code "1000" with the user id, a sign and a timestamp, or an error code and a
 * message. A forgotten password is replaced by a temporary one, which the answer's message
 * carries where the service would mail it.
 */
public class SignInService {

	public static final String OK = "1000";
	public static final String WRONG_PASSWORD = "1001";
	public static final String NO_ACCOUNT = "1002";
	public static final String NAME_TAKEN = "1003";
	public static final String WRONG_EMAIL = "1004";
	public static final String MISSING_VALUE = "1005";

	private static final String SECRET = "signin-standin";

	public static synchronized String request(Context context, String url, Map<String, String> params) {
		SharedPreferences store = context.getApplicationContext().getSharedPreferences("signin_standin",
				Context.MODE_PRIVATE);
		String action = Uri.parse(url).getLastPathSegment();
		String name = value(params, "loginName");
		Recorder.record("SignIn", action + " " + (name.isEmpty() ? value(params, "platform") : name));
		try {
			if ("thirdLogin".equals(action)) {
				String key = "third:" + value(params, "platform") + ":" + value(params, "thirdId");
				if (value(params, "thirdId").isEmpty()) {
					return error(MISSING_VALUE, "계정 정보가 없습니다.");
				}
				long uid = store.getLong(key, 0);
				if (uid == 0) {
					uid = newUser(store);
					store.edit().putLong(key, uid).commit();
				}
				return ok(uid, "로그인되었습니다.");
			}
			if ("thirdBind".equals(action)) {
				long uid = Long.parseLong("0" + value(params, "userid"));
				if (uid == 0 || !sign(uid, Long.parseLong("0" + value(params, "timestamp"))).equals(value(params, "sign"))) {
					return error(NO_ACCOUNT, "존재하지 않는 계정입니다.");
				}
				return create(store, uid, params, "계정이 연동되었습니다.");
			}
			if ("register".equals(action)) {
				return create(store, 0, params, "회원가입되었습니다.");
			}
			JSONObject account = account(store, name);
			if (account == null) {
				return error(NO_ACCOUNT, "존재하지 않는 계정입니다.");
			}
			if ("forgetPwd".equals(action)) {
				if (!account.getString("email").equalsIgnoreCase(value(params, "email"))) {
					return error(WRONG_EMAIL, "이메일이 일치하지 않습니다.");
				}
				String temporary = new BigInteger(40, new SecureRandom()).toString(36);
				store.edit().putString("name:" + name, account.put("password", hash(temporary)).toString()).commit();
				return ok(account.getLong("uid"), "임시 비밀번호: " + temporary);
			}
			String password = "changePwd".equals(action) ? value(params, "oldPassword") : value(params, "password");
			if (!account.getString("password").equals(hash(password))) {
				return error(WRONG_PASSWORD, "비밀번호가 일치하지 않습니다.");
			}
			if ("changePwd".equals(action)) {
				if (value(params, "newPassword").isEmpty()) {
					return error(MISSING_VALUE, "새 비밀번호가 없습니다.");
				}
				account.put("password", hash(value(params, "newPassword")));
				store.edit().putString("name:" + name, account.toString()).commit();
				return ok(account.getLong("uid"), "비밀번호가 변경되었습니다.");
			}
			if ("login".equals(action)) {
				return ok(account.getLong("uid"), "로그인되었습니다.");
			}
			return error(MISSING_VALUE, "알 수 없는 요청입니다: " + action);
		} catch (JSONException e) {
			return error(MISSING_VALUE, e.getMessage());
		}
	}

	/** A name and password for the user uid, or for a new user when uid is 0. */
	private static String create(SharedPreferences store, long uid, Map<String, String> params, String message)
			throws JSONException {
		String name = value(params, "loginName");
		if (name.isEmpty() || value(params, "password").isEmpty()) {
			return error(MISSING_VALUE, "아이디와 비밀번호를 입력해 주세요.");
		}
		if (account(store, name) != null) {
			return error(NAME_TAKEN, "이미 사용 중인 아이디입니다.");
		}
		if (uid == 0) {
			uid = newUser(store);
		}
		JSONObject account = new JSONObject().put("uid", uid).put("password", hash(value(params, "password")))
				.put("email", value(params, "email"));
		store.edit().putString("name:" + name, account.toString()).commit();
		return ok(uid, message);
	}

	private static JSONObject account(SharedPreferences store, String name) throws JSONException {
		String json = store.getString("name:" + name, null);
		return json == null ? null : new JSONObject(json);
	}

	private static long newUser(SharedPreferences store) {
		long uid = store.getLong("lastUid", 10000000L) + 1;
		store.edit().putLong("lastUid", uid).commit();
		return uid;
	}

	private static String ok(long uid, String message) throws JSONException {
		long timestamp = System.currentTimeMillis();
		return new JSONObject().put("code", OK).put("message", message).put("userid", uid)
				.put("sign", sign(uid, timestamp)).put("timestamp", timestamp).toString();
	}

	private static String error(String code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sign(long uid, long timestamp) {
		return hash(uid + ":" + timestamp + ":" + SECRET);
	}

	private static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String value(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}
}
