/*
 * Tests the push plugin under Robolectric through FxUnityPlayerActivity, which loads Push_KR under
 * the Unity object name "PushObject" and runs initSDK in setUp. setUp then idles the main looper
 * and clears messages, so each test sees only its own. sent() drains the messages as
 * "object.method payload" strings, and the token comes from getLoginUin("getToken").
 */
package com.privelix.push.impl;

import static org.junit.Assert.assertEquals;

import com.talnora.google.EfunGoogleProxy;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push: the channel that the Unity side loads, its results and the messages that reach Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushKRTest {

	private FxUnityPlayerActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
		activity.initPlugin("com/privelix/push/impl/Push_KR", "PushObject");
		activity.interfaceAccess("initSDK", "{}");
		ShadowLooper.idleMainLooper();
		UnityPlayer.clearMessages();
	}

	private List<String> sent() {
		// Idling first runs the work posted to the main thread, so its messages are included.
		ShadowLooper.idleMainLooper();
		List<String> out = new ArrayList<String>();
		for (String[] m : UnityPlayer.getMessages()) {
			out.add(m[0] + "." + m[1] + " " + m[2]);
		}
		UnityPlayer.clearMessages();
		return out;
	}

	@Test
	public void registerTagsAndUnregisterReachUnity() {
		activity.interfaceAccess("register", "{}");
		String token = activity.getLoginUin("getToken");
		// Register sends exactly one message, carrying the same token the activity reports.
		assertEquals("[PushObject.register " + token + "]", sent().toString());
		activity.interfaceAccess("setTag", "vip");
		activity.interfaceAccess("deleteTag", "vip");
		activity.interfaceAccess("unregister", "{}");
		assertEquals("[PushObject.setTag vip, PushObject.deleteTag vip, PushObject.unregister " + token + "]",
				sent().toString());
		// After setTag and then deleteTag, the helper reports status 2 for "vip".
		assertEquals(2, EfunGoogleProxy.EfunFcmHelper.getSubscribeStatus(activity, "vip"));
	}

	@Test
	public void aDeliveredMessageReachesUnity() {
		activity.interfaceAccess("register", "{}");
		String token = activity.getLoginUin("getToken");
		// Drains the register message, so that only the delivered text is left to check.
		sent();
		EfunGoogleProxy.EfunFcmHelper.deliver(activity, token, "to the device");
		assertEquals("[PushObject.onTextMessage to the device]", sent().toString());
	}
}
