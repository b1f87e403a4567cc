/*
 * Builds the game activity while a local sign-in service runs, then checks start-up. Start-up
 * should initialise every SDK and fetch the dynamic URLs, which are built from the service's
 * address. Later pause/resume calls should reach only the session tracker, and an earlier push
 * opt-out must survive another onCreate. The permission popup is also checked: it cannot be
 * cancelled and closes on confirm. The service is started before the activity and stopped after
 * each test.
 */
package com.talnora.os.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;

import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.google.EfunGoogleProxy;
import com.talnora.permission.popup.callback.EfunPermissionPopupCallback;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import signin.SignInService;
import standin.Recorder;

/**
 * Start-up and lifecycle through DelegateKR (the SDK.conf WydDelegate), and the permission
 * popup.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformStartTest {

	private ActivityController<FxUnityPlayerActivity> controller;
	private SignInService service;

	@Before
	public void setUp() throws Exception {
		// The service runs before the activity is built, so the dynamic-URL request made during
		// start-up has something to answer it.
		service = new SignInService(8720).start();
		// Cleared before setup() so that the start-up calls are the ones recorded.
		Recorder.clear();
		controller = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void startUpInitialisesTheSdksAndLifecycleReachesIgaw() throws Exception {
		List<String> calls = Recorder.calls();
		assertTrue(calls.toString(), calls.contains("[AppsFlyer] startTracking af-dev-key-placeholder"));
		assertTrue(calls.toString(), calls.contains("[EfunFacebookProxy] activateApp"));
		assertTrue(calls.toString(), calls.contains("[AppComment] init"));
		assertTrue(calls.toString(), calls.contains("[IgawCommon] autoSessionTracking"));
		assertTrue(calls.toString(), calls.contains("[EfunFcmHelper] subscribe default"));
		// The request arrives asynchronously. The loop polls up to 100 times at 20 ms, idling the
		// looper each round, and gives up after about 2 seconds.
		for (int i = 0; i < 100 && !Recorder.calls().contains("[SignIn] GET /dynamic/?gameCode=cocfckr"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(Recorder.calls().contains("[SignIn] GET /dynamic/?gameCode=cocfckr"));
		// The spare login URL is expected to be the service URL followed by "spare/".
		assertEquals(service.getUrl() + "spare/", EfunDynamicUrl.getUrlBean(controller.get()).getEfunLoginSpareUrl());

		controller.get().initPlugin("com/privelix/passport/impl/Passport_KR", "SDKObject");
		ShadowLooper.idleMainLooper();
		// The plugin load is cleared away, so only calls made by the pause and resume remain.
		Recorder.clear();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// Pause ends the session, and resume starts a new one under the activity's simple class
		// name.
		assertEquals("[[IgawCommon] endSession, [IgawCommon] startSession FxUnityPlayerActivity]",
				Recorder.calls().toString());
	}

	@Test
	public void startUpKeepsAnEarlierOptOut() {
		FxUnityPlayerActivity activity = controller.get();
		// The opt-out happens before the second onCreate, which must not re-subscribe and must
		// keep status 2.
		EfunPlatform.getInstance().efunCloseNotice(activity, false);
		EfunPlatform.getInstance().onCreate(activity, activity.getIntent());
		assertEquals(2, EfunGoogleProxy.EfunFcmHelper.getSubscribeStatus(activity, null));
	}

	@Test
	public void permissionPopupConfirmCloses() {
		// A one-element array lets the anonymous callback count calls from inside its method.
		final int[] finished = { 0 };
		EfunPlatform.getInstance().efunPermissionDialog(controller.get(), new EfunPermissionPopupCallback() {
			@Override
			public void onFinish() {
				finished[0]++;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		Button confirm = findButton(dialog);
		assertEquals("확인", confirm.getText().toString());
		confirm.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, finished[0]);
	}

	/**
	 * Relies on the popup layout: the first child of the content root is the popup, and the
	 * popup's second child is the confirm button. Changing that layout breaks this lookup.
	 */
	private static Button findButton(Dialog dialog) {
		android.view.ViewGroup root = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
		android.view.ViewGroup popup = (android.view.ViewGroup) root.getChildAt(0);
		return (Button) popup.getChildAt(1);
	}
}
