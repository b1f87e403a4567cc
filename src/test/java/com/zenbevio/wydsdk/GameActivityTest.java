/*
 * Checks how the game activity forwards to the delegates registered with WydDelegateManager:
 * lifecycle steps, a new intent, saved state and the back key. It also checks plugin calls on a
 * class that initPlugin loads by name. The activity is set up before any delegate is added, so the
 * create and first start and resume calls are never recorded. Registration is done through static
 * manager methods, so each test removes its delegates in finally to keep them out of other tests.
 */
package com.zenbevio.wydsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import wyd.adapter.IOthersDelegate;
import wyd.adapter.WydDelegateBase;
import wyd.adapter.WydDelegateManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Records each call as text. onOthers stores the message and the argument count, as in "onExit
	 * 1".
	 */
	static class Recorder implements WydDelegateBase, IOthersDelegate {
		final List<String> calls = new ArrayList<String>();
		public void onCreate() { calls.add("onCreate"); }
		public void onStart() { calls.add("onStart"); }
		public void onResume() { calls.add("onResume"); }
		public void onPause() { calls.add("onPause"); }
		public void onStop() { calls.add("onStop"); }
		public void onDestroy() { calls.add("onDestroy"); }
		public void onRestart() { calls.add("onRestart"); }
		public void onFinish() { calls.add("onFinish"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
		public void onNewIntent(Intent intent) { calls.add("onNewIntent " + intent.getAction()); }
		public void onOthers(String message, Object[] objArry) { calls.add(message + " " + objArry.length); }
	}

	private ActivityController<FxUnityPlayerActivity> controller;
	private FxUnityPlayerActivity activity;

	@Before
	public void setUp() {
		UnityPlayer.clearMessages();
		// Unity messages are cleared first, and setup() runs before any delegate is registered.
		controller = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void lifecycleReachesRegisteredDelegatesOnce() {
		Recorder recorder = new Recorder();
		// The same object is registered in both lists. The expected list has no duplicates, so
		// each event must reach it only once.
		WydDelegateManager.addDelegate(recorder);
		WydDelegateManager.addOthersDelegate(recorder);
		try {
			// No onFinish or onDestroy is expected, because the activity is never finished here.
			controller.pause().stop().restart().resume();
			controller.newIntent(new Intent("deep.link"));
			// Saved state arrives through the others delegate as "onSaveInstanceState" with one
			// argument.
			controller.saveInstanceState(new android.os.Bundle());
			ShadowLooper.idleMainLooper();
			assertEquals(UnityPlayer.currentActivity, activity);
			assertEquals("[onPause, onStop, onRestart, onStart, onResume, onNewIntent deep.link, "
					+ "onSaveInstanceState 1]", recorder.calls.toString());
		} finally {
			WydDelegateManager.removeDelegate(recorder);
			WydDelegateManager.removeOthersDelegate(recorder);
		}
	}

	@Test
	public void backKeyReachesTheOnExitDelegatesThatSdkConfAsksFor() {
		Recorder recorder = new Recorder();
		WydDelegateManager.addOthersDelegate(recorder);
		try {
			// The back key must reach the others delegate as "onExit" with one argument.
			activity.backKeyPress("{}");
			ShadowLooper.idleMainLooper();
			assertEquals("[onExit 1]", recorder.calls.toString());
		} finally {
			WydDelegateManager.removeOthersDelegate(recorder);
		}
	}

	@Test
	public void pluginCallsReachTheLoadedClassAndAnswerUnity() {
		// The class is named with slashes.
		activity.initPlugin("com/zenbevio/wydsdk/EchoPlugin", "SDKObject");
		activity.interfaceAccess("echo", "{\"a\":1}");
		assertEquals("{\"A\":1}", activity.extraInterfaceAccessRetString("upper", "{\"a\":1}"));
		activity.setLoginUin("setUin", "u42");
		assertEquals("u42", activity.getLoginUin("getUin"));
		// echo's unitycallback reached Unity with the receiver given to initPlugin.
		assertArrayEquals(new String[] { "SDKObject", "echo", "{\"a\":1}" }, UnityPlayer.getMessages().get(0));
	}

	@Test
	public void missingClassOrNullUinGivesNullNotAnException() {
		// A class that does not exist must make the later calls do nothing, or return null, rather
		// than throw.
		activity.initPlugin("com/zenbevio/wydsdk/NoSuchPlugin", "SDKObject");
		activity.interfaceAccess("echo", "{}");
		assertNull(activity.extraInterfaceAccessRetString("upper", "{}"));
		activity.initPlugin("com.zenbevio.wydsdk.EchoPlugin", "SDKObject");
		// uin is static on EchoPlugin, so it is cleared here to be sure getLoginUin sees null.
		EchoPlugin.uin = null;
		assertNull(activity.getLoginUin("getUin"));
	}
}
