/*
 * Runs the delegates listed in lifecycle.properties through the game activity. It covers
 * permission answers, the device id, language and screen flag, deep-link gids, key state, and
 * photo crop. Before each test the lifecycle manager singleton is cleared by reflection and the
 * application's onCreate is run again, so the delegates are loaded afresh. Results are read from
 * the Unity message list. messages() waits a short time for replies that come from worker threads.
 */
package com.zenbevio.wydsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fendedor.scheme.SchemeURL;
import com.privelix.androidFun.AndroidFuntion;
import com.privelix.application.delegate.AppLifecycleManager;
import com.privelix.devcamera.ImageCropperActivity;
import com.privelix.handle.impl.KRGameController;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The delegates that lifecycle.properties names, run through the game activity. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleDelegatesTest {

	/**
	 * The gid value is appended to this link, so LINK + "7" carries gid 7.
	 */
	static final String LINK = "cocfc://playtogether?gid=";
	private ActivityController<FxUnityPlayerActivity> controller;
	private FxUnityPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		// One process per test: the manager is a process singleton, so start it anew as the
		// Application does at process start.
		Field single = AppLifecycleManager.class.getDeclaredField("_this");
		single.setAccessible(true);
		single.set(null, null);
		// Running the application's onCreate again fills the fresh manager with its delegates.
		RuntimeEnvironment.getApplication().onCreate();
		UnityPlayer.clearMessages();
	}

	private void start(Intent intent) {
		// A null intent is allowed; only the deep-link test passes a real one.
		controller = Robolectric.buildActivity(FxUnityPlayerActivity.class, intent).setup();
		activity = controller.get();
	}

	/** Messages sent from worker threads arrive a little later. */
	private List<String[]> messages(int count) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about 2 seconds, and returns early once count messages
		// have arrived.
		for (int i = 0; i < 100 && UnityPlayer.getMessages().size() < count; i++) {
			Thread.sleep(20);
		}
		return UnityPlayer.getMessages();
	}

	@Test
	public void applicationLoadsTheThreeDelegatesFromLifecycleProperties() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WydApplication);
		Field field = AppLifecycleManager.class.getDeclaredField("activityDelegates");
		field.setAccessible(true);
		List<String> names = new ArrayList<String>();
		// Reads the private delegate list by reflection. The names are sorted because the test
		// does not fix their order.
		for (Object delegate : (List<?>) field.get(AppLifecycleManager.Instance())) {
			names.add(delegate.getClass().getSimpleName());
		}
		java.util.Collections.sort(names);
		assertEquals("[AndroidFuntion, ImageCropperActivity, KRGameController]", names.toString());
	}

	/** Delivers one permission result and returns what Unity got for it, or null. */
	private String answer(int requestCode, String[] permissions, int... results) throws InterruptedException {
		// Cleared first, so the result holds only the reply to this one permission answer.
		UnityPlayer.clearMessages();
		activity.onRequestPermissionsResult(requestCode, permissions, results);
		List<String[]> sent = messages(1);
		// More than one message for a single answer fails the test.
		assertTrue(sent.size() < 2);
		// Formatted as "receiver.method argument", for example "Go.OnPerm true".
		return sent.isEmpty() ? null : sent.get(0)[0] + "." + sent.get(0)[1] + " " + sent.get(0)[2];
	}

	@Test
	public void permissionRequestAnswersUnityAfterTheUserChooses() throws Exception {
		start(null);
		String perm = Manifest.permission.READ_PHONE_STATE;
		// The permission check returns the string "false" or "true", not a boolean.
		assertEquals("false", AndroidFuntion.getHavePermission(perm));
		AndroidFuntion.getPermission("Go", "OnPerm", perm);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { perm }, request.requestedPermissions);

		assertEquals("Go.OnPerm true", answer(request.requestCode, new String[] { perm }, PackageManager.PERMISSION_GRANTED));
		assertEquals("Go.OnPerm false", answer(request.requestCode, new String[] { perm }, PackageManager.PERMISSION_DENIED));
		// a cancelled request delivers empty arrays: a denial, not an exception
		assertEquals("Go.OnPerm false", answer(request.requestCode, new String[0]));
		// another request code is not this helper's
		assertEquals(null, answer(1, new String[] { perm }, PackageManager.PERMISSION_GRANTED));

		// Granting at the application level is enough for the check to return "true".
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
		assertEquals("true", AndroidFuntion.getHavePermission(perm));
	}

	@Test
	public void deviceIdLanguageAndScreenFlag() {
		start(null);
		// Sets ANDROID_ID to "abc", from which the device id below is derived.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// MD5("abc")
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidFuntion.getDeviceId());
		assertEquals(java.util.Locale.getDefault().toString(), AndroidFuntion.getSystemLanguage());
		AndroidFuntion.SetScreen_ON();
		// The flag change lands only after the main looper has been idled.
		ShadowLooper.idleMainLooper();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AndroidFuntion.SetScreen_OFF();
		ShadowLooper.idleMainLooper();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void deepLinkSendsTheGidAtStartAndOnNewIntent() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "7"));
		// The app's manifest must route this scheme to the game activity.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(FxUnityPlayerActivity.class.getName(), target.activityInfo.name);

		start(link);
		SchemeURL.onCreate();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "8")));
		// no gid: nothing is sent
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cocfc://playtogether?x=1")));
		List<String[]> sent = UnityPlayer.getMessages();
		// Exactly two messages are expected, one for gid 7 and one for gid 8. The link without a
		// gid adds nothing.
		assertEquals(2, sent.size());
		assertArrayEquals(new String[] { "UnityPlayerMessgeReceiver", "PlayTogetherMessageReceive", "{\"gid\":\"7\"}" }, sent.get(0));
		assertEquals("{\"gid\":\"8\"}", sent.get(1)[2]);
		// The activity's intent is still replaced by the latest one, even when that intent has no
		// gid.
		assertEquals("cocfc://playtogether?x=1", activity.getIntent().getDataString());
		// The params are read once: the first read returns the last gid, and the next read returns
		// an empty string.
		assertEquals("{\"gid\":\"8\"}", SchemeURL.getSchemeParams());
		assertEquals("", SchemeURL.getSchemeParams());
	}

	@Test
	public void keyPressOnTheGameActivityShowsInKeyState() {
		start(null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		// Key down stores the key code, and key up resets it to 0.
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, KRGameController.getKeyState());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(0, KRGameController.getKeyState());
	}

	private static void takePhoto(String type) throws Exception {
		// TakePhoto is looked up with getDeclaredMethod and made accessible, then invoked as a
		// static method with the photo type.
		Method m = ImageCropperActivity.class.getDeclaredMethod("TakePhoto", String.class);
		m.setAccessible(true);
		m.invoke(null, type);
	}

	private static void writePicture(OutputStream out, int w, int h) throws Exception {
		// Writes a blank ARGB picture of the given size as PNG, and closes the stream so it is
		// complete before the result arrives.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void cameraOrGalleryPictureIsCroppedAndItsPathSent() throws Exception {
		start(null);
		takePhoto("takePhoto");
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the camera's output Uri before the result is delivered, so the
		// crop has a file to read.
		writePicture(activity.getContentResolver().openOutputStream(output), 60, 40);
		// a cancelled camera sends nothing
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(0, UnityPlayer.getMessages().size());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		takePhoto("choosePhoto");
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(activity.getCacheDir(), "picked.png");
		writePicture(new FileOutputStream(picked), 30, 50);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// One message from the camera and one from the gallery. The camera's cancelled result
		// added nothing.
		List<String[]> sent = UnityPlayer.getMessages();
		assertEquals(2, sent.size());
		assertEquals("MessageReceive", sent.get(0)[1]);
		// The camera result's path must lie under the app's files directory.
		assertTrue(sent.get(0)[2].startsWith(activity.getFilesDir().getPath()));
		Bitmap crop = BitmapFactory.decodeFile(sent.get(1)[2]);
		// The 30 by 50 gallery picture is expected back at 30 by 30.
		assertEquals(30, crop.getWidth());
		assertEquals(30, crop.getHeight());
	}
}
