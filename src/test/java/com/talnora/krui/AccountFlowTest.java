/*
 * Runs the account flow as Unity does, calling interfaceAccess on FxUnityPlayerActivity, against
 * SignInService on port 8720. setUp starts the server, builds the game and waits for its
 * dynamic-domain fetches. It loads the Passport_KR plugin and runs initSDK with prefix kr, then
 * clears the user, Unity's messages and Recorder, so each test starts logged out. login and
 * userCentre make the Unity call and build the EfunFragmentActivity it started. Results are read
 * from Unity messages, toasts, getLoginUin and Recorder.
 */
package com.talnora.krui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.evlelor.kr.cocfc.google.R;
import com.privelix.passport.ASynPassport;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.krui.Fragment.login.base.EfunFragmentActivity;
import com.talnora.krui.Fragment.login.base.check.UserMessageCheck;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.platform.login.comm.execute.EfunAccountCmd;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import signin.SignInService;
import standin.Recorder;

/**
 * The passport account flow as Unity drives it, through the SDK's login screens and user centre,
 * against the account server stand-in over HTTP at the address of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

	private FxUnityPlayerActivity game;
	private SignInService service;

	@Before
	public void setUp() throws Exception {
		host.SignedApp.sign();
		// The port is fixed, and tearDown stops the server so the next test can bind it again.
		service = new SignInService(8720).start();
		Recorder.clear();
		game = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
		// Waits up to 100 settle rounds of about 300 ms each, so about 30 s at most, for the first
		// fetch to be recorded.
		for (int i = 0; i < 100 && !Recorder.calls().toString().contains("GET /dynamic/"); i++) {
			settle();
		}
		// SDKObject is the Unity object that later login and logout messages are addressed to.
		game.initPlugin("com/privelix/passport/impl/Passport_KR", "SDKObject");
		ShadowLooper.idleMainLooper();
		// The kr prefix comes back in the prefix field of the login result.
		game.interfaceAccess("initSDK", "{\"SDKOtherConfig\":{\"Prefix\":\"kr\"}}");
		ShadowLooper.idleMainLooper();
		// the start-up fetches the dynamic domains twice; a late answer would land in the test's record
		for (int i = 0; i < 100 && Recorder.calls().toString().split("GET /dynamic/", -1).length < 3; i++) {
			settle();
		}
		EfunCallbackManager.setUser(game, null);
		UnityPlayer.clearMessages();
		Recorder.clear();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void registeredAccountLogsInAndUnityGetsItsUid() throws Exception {
		EfunFragmentActivity screen = login();
		// Opening login first sends showLoginUI to WydPPCallback with an empty payload, so the
		// login result is message 1.
		assertEquals("[WydPPCallback, showLoginUI, ]", message(0));
		click(screen, R.id.efun_register_btn);
		type(screen, R.id.efun_username, "player1");
		type(screen, R.id.efun_password, "secret1");
		type(screen, R.id.efun_password_again, "secret1");
		type(screen, R.id.efun_email, "p1@example.com");
		click(screen, R.id.efun_submit_btn);

		// The uid is taken from the stored user; ResultMessage carries it as an escaped JSON
		// string inside the outer JSON.
		String uid = "" + EfunCallbackManager.getUser(game).getUserId();
		assertEquals("[SDKObject, login, {\"ReturnType\":\"LoginSuccess\",\"ResultMessage\":\"{\\\"uid\\\":" + uid
				+ ",\\\"prefix\\\":\\\"kr\\\",\\\"return\\\":\\\"success\\\"}\"}]", message(1));
		assertEquals(uid, game.getLoginUin("getLoginUin"));
		assertTrue(ASynPassport.getCurrentPasspor().isLogon());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void checksRefuseBeforeAnyRequestAndAWrongPasswordSendsNoSuccess() throws Exception {
		// The account is made on the server directly, and Recorder is cleared so only the screen's
		// requests count.
		account("player2", "secret2", "p2@example.com");
		Recorder.clear();
		EfunFragmentActivity screen = login();
		click(screen, R.id.efun_login_btn);
		assertEquals("아이디를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.efun_username, "player2");
		click(screen, R.id.efun_login_btn);
		assertEquals("비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		// The empty-name and empty-password checks stop before any request is sent.
		assertTrue(Recorder.calls().isEmpty());

		type(screen, R.id.efun_password, "secret3");
		click(screen, R.id.efun_login_btn);
		// A wrong password reaches the server but leaves only the showLoginUI message, keeps the
		// screen open and sets no uin.
		assertEquals("[[SignIn] /login {loginName=player2, password=secret3}]", Recorder.calls().toString());
		assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, UnityPlayer.getMessages().size());
		assertFalse(screen.isFinishing());
		assertEquals("", game.getLoginUin("getLoginUin"));
	}

	@Test
	public void forgottenPasswordIsReplacedThenChanged() throws Exception {
		account("player4", "secret4", "p4@example.com");
		EfunFragmentActivity screen = login();
		click(screen, R.id.efun_forget_btn);
		type(screen, R.id.efun_username, "player4");
		type(screen, R.id.efun_email, "other@example.com");
		click(screen, R.id.efun_submit_btn);
		assertEquals("이메일이 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.efun_email, "p4@example.com");
		click(screen, R.id.efun_submit_btn);
		// The toast carries the temporary password after a fixed prefix, which is stripped so the
		// password can serve as the old one.
		String temporary = ShadowToast.getTextOfLatestToast().replace("임시 비밀번호: ", "");

		click(screen, R.id.efun_change_pwd_btn);
		type(screen, R.id.efun_username, "player4");
		type(screen, R.id.efun_old_password, temporary);
		type(screen, R.id.efun_new_password, "newpass4");
		type(screen, R.id.efun_password_again, "newpass4");
		click(screen, R.id.efun_submit_btn);
		assertEquals("비밀번호가 변경되었습니다.", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.efun_username, "player4");
		type(screen, R.id.efun_password, "newpass4");
		click(screen, R.id.efun_login_btn);
		// Logging in with the new password must reach LoginSuccess.
		assertTrue(message(1).contains("LoginSuccess"));
	}

	@Test
	public void theSpareUrlAnswersWhenThePreferredIsDownAndNoServerGivesNoSuccess() throws Exception {
		account("player3", "secret3", "p3@example.com");
		// Binding port 0 gets a free port, and closing it leaves a URL that refuses connections,
		// so the preferred URL fails and the spare must answer.
		ServerSocket socket = new ServerSocket(0);
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		EfunAccountCmd cmd = new EfunAccountCmd(game, "login").put("loginName", "player3").put("password", "secret3");
		cmd.setPreferredUrl(closed);
		cmd.setSparedUrl(EfunDynamicUrl.getUrlBean(game).getEfunLoginSpareUrl());
		cmd.execute();
		// The command ends with code 1000 once the spare URL answers, and the request is logged
		// under /spare/login.
		assertEquals("1000", cmd.getLoginParameters().getCode());
		assertTrue(Recorder.calls().toString(), Recorder.calls().contains("[SignIn] /spare/login {loginName=player3, password=secret3}"));

		// With the server stopped both URLs fail, so the screen shows the connection toast and
		// Unity gets no login message.
		service.stop();
		EfunFragmentActivity screen = login();
		type(screen, R.id.efun_username, "player3");
		type(screen, R.id.efun_password, "secret3");
		click(screen, R.id.efun_login_btn);
		assertEquals("서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, UnityPlayer.getMessages().size());
		assertEquals("", game.getLoginUin("getLoginUin"));
	}

	@Test
	public void guestBindsANameThenLogsOutThroughTheUserCentre() throws Exception {
		// The guest login sends this ANDROID_ID as thirdId with platform mac.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		click(login(), R.id.efun_guest_btn);
		String uid = game.getLoginUin("getLoginUin");
		assertTrue(Recorder.calls().contains("[SignIn] /thirdLogin {platform=mac, thirdId=5a1b2c3d4e5f6071}"));

		EfunFragmentActivity centre = userCentre();
		// The user centre shows the uid, and the role name with the server code from the
		// accountOthers payload.
		assertEquals("ID: " + uid, ((TextView) centre.findViewById(R.id.efun_uc_id)).getText().toString());
		assertEquals("Hero (s1)", ((TextView) centre.findViewById(R.id.efun_uc_role)).getText().toString());
		click(centre, R.id.efun_uc_bind);
		type(centre, R.id.efun_username, "guest5");
		type(centre, R.id.efun_password, "secret5");
		type(centre, R.id.efun_password_again, "secret5");
		type(centre, R.id.efun_email, "g5@example.com");
		click(centre, R.id.efun_submit_btn);
		assertTrue(((TextView) centre.findViewById(R.id.efun_uc_account)).getText().toString().endsWith("guest5"));

		// Cleared so the logout result becomes message 0.
		UnityPlayer.clearMessages();
		click(centre, R.id.efun_uc_logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그아웃 하시겠습니까?", shadowOf(dialog).getMessage().toString());
		// Logout runs only once the dialog's positive button is pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("[SDKObject, logout, {\"ReturnType\":\"LogoutSuccess\",\"ResultMessage\":"
				+ "\"{\\\"result\\\":\\\"account logout\\\",\\\"return\\\":\\\"success\\\"}\"}]", message(0));
		assertEquals("", game.getLoginUin("getLoginUin"));
		assertFalse(ASynPassport.getCurrentPasspor().isLogon());
		assertNull(EfunCallbackManager.getUser(game));
		assertTrue(game.getSharedPreferences("Efun.db", Context.MODE_PRIVATE).getBoolean("IS_LOGINOUT", false));
		assertTrue(centre.isFinishing());

		// Logging in with the bound name must return the guest's uid, so binding kept the same
		// account.
		EfunFragmentActivity screen = login();
		type(screen, R.id.efun_username, "guest5");
		type(screen, R.id.efun_password, "secret5");
		click(screen, R.id.efun_login_btn);
		assertEquals(uid, game.getLoginUin("getLoginUin"));
	}

	@Test
	public void appUpdateReachesTheAccountInsteadOfAToast() {
		game.interfaceAccess("appUpdate", "{\"version\":\"2\"}");
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void confirmationMissingIsRefused() {
		// A null confirmation counts as a mismatch and shows the mismatch toast.
		assertFalse(UserMessageCheck.isConfirmPwdCheck(game, "secret1", null));
		assertEquals("비밀번호가 서로 다릅니다.", ShadowToast.getTextOfLatestToast());
	}

	/** Unity's login call; the screen that it opens. */
	private EfunFragmentActivity login() throws Exception {
		game.interfaceAccess("login", "{}");
		return screen();
	}

	private EfunFragmentActivity userCentre() throws Exception {
		game.interfaceAccess("accountOthers",
				"{\"FunctionName\":\"UserCenter\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverCode\":\"s1\"}");
		return screen();
	}

	/**
	 * The first idle lets the Unity call start the screen; the second lets the built screen finish
	 * its posted setup.
	 */
	private EfunFragmentActivity screen() throws Exception {
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(game).getNextStartedActivity();
		EfunFragmentActivity screen = Robolectric.buildActivity(EfunFragmentActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * Registers through SignInService.answer, without going through the UI.
	 */
	private void account(String name, String password, String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", name);
		params.put("password", password);
		params.put("email", email);
		service.answer("register", params);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Settles after each click so any request it made can answer before the next step.
	 */
	private static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	/** Lets the request's thread answer and the main looper run its callbacks. */
	private static void settle() throws Exception {
		// 15 rounds of a 20 ms sleep plus an idle give about 300 ms.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Each message is an array of object, method and payload.
	 */
	private String message(int i) {
		String[] m = UnityPlayer.getMessages().get(i);
		return "[" + m[0] + ", " + m[1] + ", " + m[2] + "]";
	}
}
