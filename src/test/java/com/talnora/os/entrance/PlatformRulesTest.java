/*
 * Checks the switches that decide whether each ads helper may open, the event names efunAdsOfEvent
 * passes to EfunEvent, and cafe home staying shut when its init fails. Settings is an activity
 * attached to the test application whose getString can be overridden by resource entry name. A
 * test can therefore change a switch just by putting a name and value into its map. Recorder is
 * cleared before each test, so every list holds only that test's calls.
 */
package com.talnora.os.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.talnora.os.ads.AdsAFUtil;
import com.talnora.os.ads.AdsFBUtil;
import com.talnora.os.ads.AdsGradeUtil;
import com.talnora.os.ads.AdsIgawUtil;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Recorder;

/**
 * The rules that the platform jobs rest on: the allowOpen switches, the event names that
 * EfunEvent accepts and the cafe init failure.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {

	/** The app's activity, with some string resources set to other values. */
	static class Settings extends Activity {
		/**
		 * Maps resource entry names to replacement strings. Names that are not in the map fall
		 * through to the real resource.
		 */
		final Map<String, String> values = new HashMap<String, String>();
		private Resources resources;

		/**
		 * Only attaches the base context. Robolectric never creates this activity, so none of its
		 * lifecycle runs.
		 */
		Settings(Context base) {
			attachBaseContext(base);
		}

		@Override
		public Resources getResources() {
			// The wrapper is built once and reused. The map is read on every getString call, so
			// values put in later still take effect.
			if (resources == null) {
				final Resources real = getBaseContext().getResources();
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Looks up the entry name from the id, so overrides can be keyed by name
						// rather than by the generated id.
						String name = real.getResourceEntryName(id);
						return values.containsKey(name) ? values.get(name) : real.getString(id);
					}
				};
			}
			return resources;
		}
	}

	private Settings settings;

	@Before
	public void setUp() {
		settings = new Settings(RuntimeEnvironment.getApplication());
		Recorder.clear();
	}

	@Test
	public void allowOpenFollowsEachSwitch() {
		// An empty dev key keeps its helper closed. The Facebook switch rejects "yes", while the
		// grade switch accepts "YES".
		settings.values.put("efunAppsflyerDevKey", "");
		settings.values.put("ADS_FACEBOOK", "yes");
		settings.values.put("efun_allow_openGrade", "YES");
		assertFalse(new AdsAFUtil().allowOpen(settings));
		assertFalse(new AdsFBUtil().allowOpen(settings));
		assertTrue(new AdsGradeUtil().allowOpen(settings));
		// The Facebook switch opens on "Y", and the grade switch closes on "no".
		settings.values.put("ADS_FACEBOOK", "Y");
		settings.values.put("efun_allow_openGrade", "no");
		assertTrue(new AdsFBUtil().allowOpen(settings));
		assertFalse(new AdsGradeUtil().allowOpen(settings));
	}

	@Test
	public void igawOpensWithItsKeyAndNotWithoutMetaData() {
		// Only create() runs, which is enough for the package metadata that allowOpen reads.
		Activity activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).create().get();
		assertTrue(new AdsIgawUtil().allowOpen(activity));
		// Clearing the package's metaData turns the helper off. After that, onResume and onPause
		// must record nothing at all.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = null;
		assertFalse(new AdsIgawUtil().allowOpen(activity));
		Recorder.clear();
		EfunPlatform.getInstance().onResume(activity);
		EfunPlatform.getInstance().onPause(activity);
		assertEquals("[]", Recorder.calls().toString());
	}

	@Test
	public void efunEventTakesOnlyRoleEvents() {
		// Only the four names with exact spelling and case are expected to reach EfunEvent.
		// "createdrole", "Role", "login" and the empty name are all dropped.
		for (String event : new String[] { "createdRole", "loginRole", "logoutRole", "finishguide", "login",
				"Role", "createdrole", "" }) {
			EfunPlatform.getInstance().efunAdsOfEvent(settings, "1", event);
		}
		StringBuilder logged = new StringBuilder();
		for (String call : Recorder.calls()) {
			if (call.startsWith("[EfunEvent]")) {
				// Keeps just the word after "event=". For example, "[EfunEvent] logEvent user=null
				// event=loginRole level=1" becomes "loginRole".
				logged.append(call.replaceAll(".*event=(\\w*).*", "$1")).append(' ');
			}
		}
		assertEquals("createdRole loginRole logoutRole finishguide ", logged.toString());
	}

	@Test
	public void cafeHomeStaysClosedWhenInitFails() {
		// First try: the client secret is empty. Second try: the secret is back at its resource
		// value and the cafe id is set to "cafe". Both tries must record nothing.
		settings.values.put("efun_cafe_clientSecret", "");
		EfunPlatform.getInstance().efunCafeHome(settings, "r1");
		settings.values.remove("efun_cafe_clientSecret");
		settings.values.put("efun_cafe_id", "cafe");
		EfunPlatform.getInstance().efunCafeHome(settings, "r1");
		assertEquals("[]", Recorder.calls().toString());
	}
}
