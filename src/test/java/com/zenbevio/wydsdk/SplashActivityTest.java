/*
 * Launches SplashActivity under Robolectric in two ways. Without the storage permission, a popup
 * must show before anything starts. Clicking its second view asks for the permission with request
 * code 30012, and a result with no entries still starts FxUnityPlayerActivity and finishes the
 * splash. With the permission granted beforehand, no dialog appears and the game starts at once.
 */
package com.zenbevio.wydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launch gate: without storage permission the platform popup shows, confirming it asks for the
 * permission, and either answer goes on to where SDK.conf points (the passport game activity).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

	@Test
	public void popupThenPermissionThenGameEvenWhenCancelled() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// Nothing may be started while the popup is up, so the game waits for it.
		assertNull(shadow.getNextStartedActivity());
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());

		// Reaches into the dialog's content frame: its first child is the popup layout, and the
		// view at index 1 inside it is the one clicked. This depends on the popup's view order.
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		content.getChildAt(1).performClick();
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(30012, request.requestCode);
		assertEquals(STORAGE, request.requestedPermissions[0]);

		// The result carries no permissions and no grant values, the shape of a cancelled request,
		// yet the splash must still go on to the game.
		splash.onRequestPermissionsResult(30012, new String[0], new int[0]);
		assertEquals(FxUnityPlayerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void grantedGoesStraightToTheGame() {
		// Granting before the activity is built makes the launch-time check pass, so no popup is
		// created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(FxUnityPlayerActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
