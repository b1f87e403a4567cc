/*
 * Opens the SDK's web screens from Unity-side calls and checks the page each one loads. Game
 * points every efunGame resource, except efunGameCode, at the local switch server's domain.
 * opened() then waits for the resulting web-screen intent and builds that screen. The tests read
 * the query parameters of the loaded URL, click the bar buttons by tag and check which close sends
 * a message to Unity. A fresh server, game activity and empty Unity message list are set up for
 * each test.
 */
package com.talnora.os.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ViewGroup;

import com.talnora.krui.Fragment.login.base.CocWebViewActivity;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.krui.view.CocActivitiesView;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import switches.SwitchServer;

/**
 * Customer service, and activities and bind-phone pages: each opens the SDK's web screen on
 * its page, with the role's fields, from the calls that the Unity side makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

	/** The game activity, with the game domain setting pointed at the switch stand-in of the test. */
	public static class Game extends FxUnityPlayerActivity {
		/**
		 * Static, because the domain must be set before Robolectric builds the activity, and
		 * getResources is already used during creation.
		 */
		static String domain;
		private Resources resources;

		@Override
		public Resources getResources() {
			// The wrapper is built once. domain is read on every call, so it must not change while
			// an activity is in use.
			if (resources == null) {
				final Resources real = super.getResources();
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Every entry whose name starts with "efunGame" returns the test domain,
						// except efunGameCode, which keeps its real value.
						return real.getResourceEntryName(id).startsWith("efunGame") && !real.getResourceEntryName(id)
								.equals("efunGameCode") ? domain : real.getString(id);
					}
				};
			}
			return resources;
		}
	}

	private SwitchServer server;
	private Game game;

	@Before
	public void setUp() throws Exception {
		server = new SwitchServer(0).start();
		// The domain is set before buildActivity so that the first getResources call already sees
		// it.
		Game.domain = server.getDomain();
		game = Robolectric.buildActivity(Game.class).setup().get();
		game.initPlugin("com/privelix/passport/impl/Passport_KR", "SDKObject");
		ShadowLooper.idleMainLooper();
		// No user is set, so the customer-service page is expected with an empty userId.
		EfunCallbackManager.setUser(game, null);
		UnityPlayer.clearMessages();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The web screen that the game activity starts, within a few seconds, opened. */
	private CocWebViewActivity opened() throws InterruptedException {
		Intent intent = null;
		// Polls up to 250 times at 20 ms, which is about 5 seconds, idling the looper each round.
		// The screen is started only after work that finishes later than the call itself.
		for (int i = 0; i < 250 && intent == null; i++) {
			ShadowLooper.idleMainLooper();
			intent = shadowOf(game).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("no screen opened", intent);
		assertEquals(CocWebViewActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the screen's lifecycle, which is where it adds the web view and loads its
		// page.
		return Robolectric.buildActivity(CocWebViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(CocWebViewActivity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		// Assumes the first child of content is the CocActivitiesView that holds the web view.
		return shadowOf(((CocActivitiesView) content.getChildAt(0)).getWebView());
	}

	/** Clicks the bar's button with that tag: 0 back, 1 forward, 2 reload, 3 close. */
	private static void click(CocWebViewActivity screen, int tag) {
		// findViewWithTag compares with equals, so an int tag matches views whose tag is the boxed
		// Integer.
		screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	@Test
	public void customerServiceOpensTheSwitchPageEvenBeforeLogin() throws Exception {
		game.interfaceAccess("accountOthers", "{\"FunctionName\":\"CustomerService\",\"roleID\":\"r9\","
				+ "\"roleName\":\"hero\",\"serverCode\":\"s1\",\"vipLevel\":\"3\"}");
		CocWebViewActivity screen = opened();
		ShadowWebView web = web(screen);
		Uri page = Uri.parse(web.getLastLoadedUrl());
		// Only the part before '?' is compared, so the query order does not matter.
		assertEquals(server.getDomain() + "service", page.toString().substring(0, page.toString().indexOf('?')));
		// The two spaces come from the empty userId before login. "vipLel" is the parameter name
		// exactly as the page receives it.
		assertEquals("cocfckr ko_KR r9 hero s1  3", page.getQueryParameter("gameCode") + " "
				+ page.getQueryParameter("language") + " " + page.getQueryParameter("roleId") + " "
				+ page.getQueryParameter("roleName") + " " + page.getQueryParameter("serverCode") + " "
				+ page.getQueryParameter("userId") + " " + page.getQueryParameter("vipLel"));

		// Two history entries make both back and forward possible before the clicks.
		web.pushEntryToHistory(page.toString());
		web.pushEntryToHistory(server.getDomain() + "faq");
		click(screen, 0);
		assertEquals(1, web.getGoBackInvocations());
		click(screen, 1);
		assertEquals(1, web.getGoForwardInvocations());
		click(screen, 2);
		assertEquals(1, web.getReloadInvocations());
		click(screen, 3);
		assertTrue(screen.isFinishing());
		// Closing customer service sends nothing to Unity. The activity page below does send a
		// message when closed.
		assertTrue(UnityPlayer.getMessages().isEmpty());
	}

	@Test
	public void activityPageOpensWithRoleAndItsCloseReachesUnity() throws Exception {
		// The Url already has its own id=7 query, and the role fields are added to it as further
		// parameters.
		game.interfaceAccess("accountOthers", "{\"FunctionName\":\"EfunWebActivity\",\"Url\":\"http://127.0.0.1:1/event?id=7\","
				+ "\"roleID\":\"r9\",\"roleName\":\"hero\",\"serverCode\":\"s1\",\"serverName\":\"Server 1\"}");
		CocWebViewActivity screen = opened();
		Uri page = Uri.parse(web(screen).getLastLoadedUrl());
		assertEquals("7 android s1 Server 1 r9 hero", page.getQueryParameter("id") + " "
				+ page.getQueryParameter("channel") + " " + page.getQueryParameter("serverCode") + " "
				+ page.getQueryParameter("serverName") + " " + page.getQueryParameter("roleId") + " "
				+ page.getQueryParameter("roleName"));
		assertTrue(UnityPlayer.getMessages().isEmpty());
		click(screen, 3);
		assertEquals(1, UnityPlayer.getMessages().size());
		// Each message is receiver, method, argument, joined here with spaces.
		assertEquals("SDKCallBackObj SDKCommonCallback EfunActivityClose", String.join(" ", UnityPlayer.getMessages().get(0)));
	}

	@Test
	public void bindPhoneOpensItsPage() throws Exception {
		EfunPlatform.getInstance().efunBindPhone(game, "s1", "r9");
		// Calls the platform directly, without going through accountOthers.
		Uri page = Uri.parse(web(opened()).getLastLoadedUrl());
		assertEquals(server.getDomain() + "bindPhone", page.toString().substring(0, page.toString().indexOf('?')));
		assertEquals("s1 r9", page.getQueryParameter("serverCode") + " " + page.getQueryParameter("roleId"));
	}
}
