/*
 * Exercises network helpers under Robolectric: event reports from DataCenterSender,
 * HttpURLReachable checks, RunRequestThread validation polling and an update query that answers
 * Unity. setUp starts a NetStandIn server on its own port that answers validation with
 * "verified-42" and sends requests for port 8701 to it through a default ProxySelector. It also
 * resets the DataCenterSender singleton and clears Unity messages; tearDown restores the selector
 * and stops the server. Callbacks from background threads collect in a synchronized list, which
 * awaitResults polls while running the main looper.
 */
package com.privelix.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendedor.dataambush.DAEvent;
import com.fendedor.dataambush.DataCenterSender;
import com.fendedor.lbsdk.LebianUtil;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.NetStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetHelpersTest {

	/**
	 * Captured when JUnit creates the instance for each test, so tearDown puts back whatever
	 * selector was the default when that test began.
	 */
	private final ProxySelector original = ProxySelector.getDefault();
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	private NetStandIn standIn;

	@Before
	public void setUp() throws IOException {
		standIn = new NetStandIn(0, null, "verified-42");
		// The shipped ZoneList.bytes names 127.0.0.1:8701; this run's stand-in listens elsewhere.
		final Proxy toStandIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", standIn.getPort()));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only port 8701 goes through the proxy; url() and the unreachable port 1 are
				// connected directly.
				return Collections.singletonList(uri.getPort() == 8701 ? toStandIn : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Clearing the singleton makes getInstance build a new sender with no activity set, which
		// the test of dropped events depends on.
		ReflectionHelpers.setStaticField(DataCenterSender.class, "instance", null);
		UnityPlayer.clearMessages();
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(original);
		standIn.stop();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + standIn.getPort() + "/" + path;
	}

	private void awaitResults(int count, long millis) throws InterruptedException {
		// Stops at the count or at the deadline and never fails by itself; callers assert on the
		// results. Idling the main looper runs callbacks posted to the main thread.
		for (long end = System.currentTimeMillis() + millis; results.size() < count && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Clears earlier results, and returns the list as text, for example "[verified-42]".
	 */
	private String validate(String url) throws InterruptedException {
		results.clear();
		RunRequestThread thread = new RunRequestThread();
		thread.setData(new ValidationCallback() {
			public void ValidationResultCallback(String result) {
				results.add(result);
			}
		}, url, "kr_google", "uid42", "1");
		thread.start();
		awaitResults(1, 30000);
		return results.toString();
	}

	@Test
	public void startingTheGamePostsStartAndInitReportsAndOnEventPostsItsMap() throws Exception {
		// Setting up the activity posts two reports, with event ids 10000 and 10001.
		Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
		List<String> got = standIn.received(2, 5000);
		// The two reports are posted at once, so they may arrive in either order.
		JSONObject first = new JSONObject(got.get(0));
		JSONObject second = new JSONObject(got.get(1));
		JSONObject start = first.getInt("eventid") == 10000 ? first : second;
		assertEquals(10000, start.getInt("eventid"));
		assertEquals("kr_google", start.getString("channelid"));
		assertEquals("com.evlelor.kr.cocfc.google", start.getJSONObject("dict").getString("bundleid"));
		assertEquals(10001, (start == first ? second : first).getInt("eventid"));

		// On_Pause is posted as event 10002, with the given map as its dict.
		DataCenterSender.getInstance().OnEvent(DAEvent.On_Pause, Collections.singletonMap("level", "3"));
		JSONObject pause = new JSONObject(standIn.received(3, 5000).get(2));
		assertEquals(10002, pause.getInt("eventid"));
		assertEquals("{\"level\":\"3\"}", pause.getJSONObject("dict").toString());
	}

	@Test
	public void onEventBeforeSetActivityDropsTheEvent() throws Exception {
		DataCenterSender.getInstance().OnEvent(DAEvent.START_GAME, null);
		// Waits only 300 ms and expects nothing, because no activity has been set on the new
		// sender.
		assertEquals(0, standIn.received(1, 300).size());
	}

	@Test
	public void reachabilityCallsSuccessWithTheArgsForALiveUrlAndFailureForADeadOne() throws Exception {
		Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
		final String[] args = { "login", "42" };
		IReachableCallback callback = new IReachableCallback() {
			public void onSuccessCallback(String[] got) {
				assertArrayEquals(args, got);
				results.add("success");
			}

			public void onFailedCallback() {
				results.add("failed");
			}
		};
		// Each check is awaited before the next starts, so the results must come in the order
		// success, failed.
		new HttpURLReachable(callback, args, url("")).start();
		awaitResults(1, 5000);
		new HttpURLReachable(callback, args, "http://127.0.0.1:1/").start();
		awaitResults(2, 5000);
		assertEquals("[success, failed]", results.toString());
	}

	@Test
	public void validationPollingGetsTheMessageOrTheMatchingError() throws Exception {
		assertEquals("[verified-42]", validate(url("validate")));
		// An unreachable host gives ERROR_NOT_VERIFY, and a reachable server on a path it does not
		// answer gives GET_NOT_TOKEN.
		assertEquals("[ERROR_NOT_VERIFY]", validate("http://127.0.0.1:1/validate"));
		assertEquals("[GET_NOT_TOKEN]", validate(url("elsewhere")));
		standIn.stop();
		// A server with no validation message makes polling run until ERROR_TIME_OUT, which takes
		// at least 18 seconds and fits within validate's 30-second wait.
		standIn = new NetStandIn(0, null, null);
		long begin = System.currentTimeMillis();
		assertEquals("[ERROR_TIME_OUT]", validate(url("validate")));
		assertTrue(System.currentTimeMillis() - begin >= 18000);
	}

	@Test
	public void updateCheckSendsTheAnsweredCodeToUnity() throws Exception {
		// Sets the update answer to "2"; finally clears it so that later tests do not see it.
		System.setProperty("lebian.update.result", "2");
		try {
			LebianUtil.queryUpdate("kr_google");
			// Polls for up to 250 × 20 ms, about 5 seconds.
			for (int i = 0; i < 250 && UnityPlayer.getMessages().isEmpty(); i++)
				Thread.sleep(20);
			assertArrayEquals(new String[] { "UnityPlayerMessgeReceiver", "OnLebianQueryUpdate", "2" },
					UnityPlayer.getMessages().get(0));
		} finally {
			System.clearProperty("lebian.update.result");
		}
	}
}
