package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Recorder;

/**
 * Stand-in for the platform's account servers, which are not rebuilt: an HTTP server on 127.0.0.1
 * that keeps its accounts in memory.
 * <ul>
 * <li>The dynamic-domain service (strings efunDynamicPreUrl, efunDynamicSpaUrl): GET /dynamic/ or
 * /dynamic-spare/ with gameCode answers the login URLs of this server, {"code":"1000",
 * "efunLoginPreferredUrl":"http://127.0.0.1:PORT/","efunLoginSpareUrl":"http://127.0.0.1:PORT/spare/"}.</li>
 * <li>The sign-in service behind the login URLs (efunLoginPreferredUrl, efunLoginSpareUrl): a form
 * POST whose last path segment is the action (login, register, changePwd, forgetPwd, thirdLogin,
 * thirdBind). The answer is the service's JSON: code "1000" with the user id, a sign and a
 * timestamp, or an error code and a message. A forgotten password is replaced by a temporary one,
 * which the answer's message carries where the service would mail it.</li>
 * </ul>
 * Each request is printed with its fields. Run alone: java -cp target/classes signin.SignInService
 * [port] (0 or none takes a free port); the app's settings point at port 8720.
 */
public class SignInService implements HttpHandler {

	public static final String OK = "1000";
	public static final String WRONG_PASSWORD = "1001";
	public static final String NO_ACCOUNT = "1002";
	public static final String NAME_TAKEN = "1003";
	public static final String WRONG_EMAIL = "1004";
	public static final String MISSING_VALUE = "1005";

	private static final String SECRET = "signin-standin";

	private final HttpServer server;
	/** name → {uid, password hash, email} */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** platform:thirdId → uid */
	private final Map<String, Long> thirdParty = new HashMap<String, Long>();
	private long lastUid = 10000000L;

	public SignInService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
	}

	public SignInService start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The login URL of this server: http://127.0.0.1:PORT/. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		if (path.startsWith("/dynamic")) {
			Recorder.record("SignIn", "GET " + ex.getRequestURI());
			body = "{\"code\":\"" + OK + "\",\"efunLoginPreferredUrl\":\"" + getUrl() + "\",\"efunLoginSpareUrl\":\""
					+ getUrl() + "spare/\"}";
		} else {
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String action = path.substring(path.lastIndexOf('/') + 1);
			Recorder.record("SignIn", path + " " + params);
			body = answer(action, params);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The service's answer to one account request. */
	public synchronized String answer(String action, Map<String, String> params) {
		String name = value(params, "loginName");
		if ("thirdLogin".equals(action)) {
			if (value(params, "thirdId").isEmpty()) {
				return error(MISSING_VALUE, "계정 정보가 없습니다.");
			}
			String key = value(params, "platform") + ":" + value(params, "thirdId");
			Long uid = thirdParty.get(key);
			if (uid == null) {
				uid = ++lastUid;
				thirdParty.put(key, uid);
			}
			return ok(uid, "로그인되었습니다.");
		}
		if ("thirdBind".equals(action)) {
			long uid = Long.parseLong("0" + value(params, "userid"));
			if (uid == 0 || !sign(uid, Long.parseLong("0" + value(params, "timestamp"))).equals(value(params, "sign"))) {
				return error(NO_ACCOUNT, "존재하지 않는 계정입니다.");
			}
			return create(uid, params, "계정이 연동되었습니다.");
		}
		if ("register".equals(action)) {
			return create(0, params, "회원가입되었습니다.");
		}
		String[] account = accounts.get(name);
		if (account == null) {
			return error(NO_ACCOUNT, "존재하지 않는 계정입니다.");
		}
		long uid = Long.parseLong(account[0]);
		if ("forgetPwd".equals(action)) {
			if (!account[2].equalsIgnoreCase(value(params, "email"))) {
				return error(WRONG_EMAIL, "이메일이 일치하지 않습니다.");
			}
			String temporary = new BigInteger(40, new SecureRandom()).toString(36);
			account[1] = hash(temporary);
			return ok(uid, "임시 비밀번호: " + temporary);
		}
		String password = "changePwd".equals(action) ? value(params, "oldPassword") : value(params, "password");
		if (!account[1].equals(hash(password))) {
			return error(WRONG_PASSWORD, "비밀번호가 일치하지 않습니다.");
		}
		if ("changePwd".equals(action)) {
			if (value(params, "newPassword").isEmpty()) {
				return error(MISSING_VALUE, "새 비밀번호가 없습니다.");
			}
			account[1] = hash(value(params, "newPassword"));
			return ok(uid, "비밀번호가 변경되었습니다.");
		}
		if ("login".equals(action)) {
			return ok(uid, "로그인되었습니다.");
		}
		return error(MISSING_VALUE, "알 수 없는 요청입니다: " + action);
	}

	/** A name and password for the user uid, or for a new user when uid is 0. */
	private String create(long uid, Map<String, String> params, String message) {
		String name = value(params, "loginName");
		if (name.isEmpty() || value(params, "password").isEmpty()) {
			return error(MISSING_VALUE, "아이디와 비밀번호를 입력해 주세요.");
		}
		if (accounts.containsKey(name)) {
			return error(NAME_TAKEN, "이미 사용 중인 아이디입니다.");
		}
		if (uid == 0) {
			uid = ++lastUid;
		}
		accounts.put(name, new String[] { "" + uid, hash(value(params, "password")), value(params, "email") });
		return ok(uid, message);
	}

	private static String ok(long uid, String message) {
		long timestamp = System.currentTimeMillis();
		return "{\"code\":\"" + OK + "\",\"message\":\"" + message + "\",\"userid\":" + uid + ",\"sign\":\""
				+ sign(uid, timestamp) + "\",\"timestamp\":" + timestamp + "}";
	}

	private static String error(String code, String message) {
		return "{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	private static String sign(long uid, long timestamp) {
		return hash(uid + ":" + timestamp + ":" + SECRET);
	}

	private static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String value(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		SignInService service = new SignInService(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		System.out.println("[SignIn] listening on " + service.getUrl());
	}
}
