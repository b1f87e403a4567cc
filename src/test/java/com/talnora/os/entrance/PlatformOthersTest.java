/*
 * Sends accountOthers commands as JSON, the way the Unity side does, through the game activity
 * with the passport plugin loaded. It then checks the recorded SDK calls, a toast and saved state.
 * others() runs the posted work and returns the calls recorded since the last clear. Calls
 * accumulate until Recorder.clear, so a test that issues two commands clears in between.
 */
package com.talnora.os.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talnora.google.EfunGoogleProxy;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Recorder;

/**
 * The platform calls that the Unity side makes through accountOthers, as the game activity joins
 * them to the passport (community, ad walls, rating, events, push notice).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformOthersTest {

	private FxUnityPlayerActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
		// The passport plugin must be loaded before accountOthers has a target. Idling the looper
		// lets its posted setup finish.
		activity.initPlugin("com/privelix/passport/impl/Passport_KR", "SDKObject");
		ShadowLooper.idleMainLooper();
		// Cleared after set-up, so the start-up calls do not appear in the lists that the tests
		// compare.
		Recorder.clear();
	}

	private List<String> others(String json) {
		activity.interfaceAccess("accountOthers", json);
		// The command is handled on the main looper, so idling is needed before its calls have
		// been recorded.
		ShadowLooper.idleMainLooper();
		return Recorder.calls();
	}

	@Test
	public void cafeHomeOpensForTheRole() {
		// The whole call sequence must match in this order: init, the user sync with the playerId,
		// then the record settings and listeners, and finally startHome.
		assertEquals("[[Glink] init cafe-client-id-placeholder cafe 1, [Glink] syncGameUserId r7, "
				+ "[Glink] setUseVideoRecord true, [Glink] setOnRecordFinishListener, "
				+ "[Glink] setOnWidgetScreenshotClickListener, [Glink] startHome]",
				others("{\"FunctionName\":\"CafeHome\",\"playerId\":\"r7\"}").toString());
	}

	@Test
	public void adWallsOpenWithTheirOwnSettings() {
		// get(0) requires the ad call to be the first call the command records.
		String notice = others("{\"FunctionName\":\"BeforeLoginAD\"}").get(0);
		assertTrue(notice, notice.contains("type=SYSTEM_NOTICE back=true dailyHint=false closeHeight=0.0"));
		// Without this clear, get(0) for the second command would still return the first command's
		// call.
		Recorder.clear();
		String wall = others("{\"FunctionName\":\"AfterLoginAD\"}").get(0);
		assertTrue(wall, wall.contains("type=ADVERTISE_WALL back=false dailyHint=true closeHeight=0.0706"));
		assertTrue(wall, wall.contains("hintText=오늘은 그만보기 hintColor=#c0000000"));
	}

	@Test
	public void starCommentOpensTheRatingPrompt() {
		assertEquals("[[AppComment] startAppComment]", others("{\"FunctionName\":\"StarComment\"}").toString());
	}

	@Test
	public void roleEventReachesEveryTracker() {
		// A single event must reach all three trackers. The null in the first expected call and
		// user=null follow from no user being set.
		List<String> calls = others("{\"FunctionName\":\"EfunEvent\",\"eventName\":\"upgradeRole\",\"playerLevel\":\"12\"}");
		assertTrue(calls.toString(), calls.contains("[AppsFlyer] trackEvent upgradeRole null"));
		assertTrue(calls.toString(), calls.contains("[EfunEvent] logEvent user=null event=upgradeRole level=12"));
		assertTrue(calls.toString(), calls.contains("[EfunFacebookProxy] trackingEvent upgradeRole"));
	}

	@Test
	public void noticeOpensOnlyForExactTrue() {
		// Only the exact string "True" opens the notice. The lowercase "true" below is treated as
		// closing it.
		others("{\"FunctionName\":\"Notice\",\"isOpen\":\"True\"}");
		assertTrue(EfunPlatform.getInstance().efunNoticeIsOpen(activity));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("광고성 push  수신에 동의 하였습니다.\n"));
		// Opening also stores PROXY_READ=true in the "Efun.db" preferences.
		assertTrue(activity.getSharedPreferences("Efun.db", Context.MODE_PRIVATE).getBoolean("PROXY_READ", false));

		others("{\"FunctionName\":\"Notice\",\"isOpen\":\"true\"}");
		assertFalse(EfunPlatform.getInstance().efunNoticeIsOpen(activity));
		// After closing, the subscribe status is expected to be 2. The start-up opt-out test
		// expects the same value.
		assertEquals(2, EfunGoogleProxy.EfunFcmHelper.getSubscribeStatus(activity, null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("광고성 push 수신을 거부하였습니다.\n"));
	}
}
