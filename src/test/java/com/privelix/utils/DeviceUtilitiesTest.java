/*
 * Runs the device helper statics against a Robolectric FxUnityPlayerActivity whose shadows supply
 * the inputs: ANDROID_ID, telephony, memory, tasks, network, storage, alarms and clipboard. Each
 * test sets shadow state, calls a helper and compares its result with what was put in. Most
 * helpers take no context argument and are expected to read from the activity built in setUp, so
 * that activity must exist before any call.
 */
package com.privelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fendedor.AndroidClipboard.ClipboardTools;
import com.fendedor.udid.IdetifyGenTool;
import com.privelix.androidFun.MD5;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/** The device utilities that Unity calls on the game activity's device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest {

	private FxUnityPlayerActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
	}

	/**
	 * Writes ANDROID_ID through the activity's resolver, where the id generators are expected to
	 * read it.
	 */
	private void androidId(String id) {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@Test
	public void devicesWithOtherAndroidIdsGetOtherIds() throws Exception {
		androidId("5a1b2c3d4e5f6071");
		String first = IdetifyGenTool.generateDeviceUniqueIdentifier(false, activity);
		// With false the id is just the MD5 of ANDROID_ID, and the argument-less UdidUtil call
		// must give that same value.
		assertEquals(MD5.md5Digest("5a1b2c3d4e5f6071"), first);
		assertEquals(first, UdidUtil.getDeviceUniqueIdentifier());
		androidId("0f9e8d7c6b5a4930");
		// A new ANDROID_ID must change the result, so nothing is kept from the earlier call.
		assertNotEquals(first, IdetifyGenTool.generateDeviceUniqueIdentifier(false, activity));

		// the old behaviour takes ANDROID_ID when the phone reports an empty device id
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The permission makes getDeviceId return instead of throwing; a separate empty String
		// instance means only a content check, not ==, sees it as empty.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(new String(""));
		assertEquals(MD5.md5Digest("0f9e8d7c6b5a4930"), IdetifyGenTool.generateDeviceUniqueIdentifier(true, activity));
	}

	@Test
	public void udidWithoutPhonePermissionKeepsTheMacPart() {
		// getDeviceId throws SecurityException, as it does for every app on current Android
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// With no device id readable, the udid is two dashes followed by the MAC from NetworkUtil.
		assertEquals("--" + NetworkUtil.getMacAddress(), UdidUtil.getUdid());
		assertEquals("com.evlelor.kr.cocfc.google", UdidUtil.getBundleID());
		assertEquals("1.0", UdidUtil.getVersionName());
	}

	@Test
	public void systemAndNetworkInfoComeFromTheDevice() {
		// localeCurrencyCode is expected to give the default locale's country code, not a currency
		// code.
		assertEquals(Locale.getDefault().getCountry(), DevicesInfo.localeCurrencyCode());
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf(am).setMemoryInfo(memory);
		assertEquals(123456789L, DevicesInfo.getFreeMemory());
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(activity, FxUnityPlayerActivity.class);
		shadowOf(am).setTasks(Arrays.asList(task));
		// One task whose base activity is the game gives its class name followed by a single |.
		assertEquals(FxUnityPlayerActivity.class.getName() + "|", DevicesInfo.getProcess());
		assertEquals(activity.getPackageName(), new PackagesInfo(activity).getInfo(activity.getPackageName()).packageName);

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network maps to 2, and no active network maps to 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		assertEquals(2, NetworkUtil.getNetworkState());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, NetworkUtil.getNetworkState());
	}

	@Test
	public void storageWritesAndReadsBackAndWithoutSdCardFallsBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100 blocks, 40 free and 30 available; the helper must use available blocks, so
		// the size is 30 × BLOCK_SIZE, not 40 ×.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 30);
		assertEquals(30L * ShadowStatFs.BLOCK_SIZE, DiskUtil.getAvailableExternalMemorySize());
		// A nested path and an accented character check that folders get made and that the text
		// survives the write and read.
		DiskUtil.writeExternalData("saved \u00e9", "game/save/note.txt");
		assertEquals("saved \u00e9", DiskUtil.readExternalData("game/save/note.txt"));
		DiskUtil.writeExternalData("top", "top.txt");
		assertEquals("top", DiskUtil.readExternalData("top.txt"));
		// With media mounted the writable path is the external files folder; once it is removed,
		// below, it becomes the internal files folder.
		assertEquals(activity.getExternalFilesDir("").getPath(), DiskUtil.GetWriteablePath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without media the size helper gives -1 and the reader gives an empty string rather than
		// null.
		assertEquals(-1L, DiskUtil.getTotalExternalMemorySize());
		assertEquals("", DiskUtil.readExternalData("game/save/note.txt"));
		assertEquals(activity.getFilesDir().getPath(), DiskUtil.GetWriteablePath());
	}

	@Test
	public void installOpensThePackageAndRestartWaitsAtLeast200Ms() {
		ApkInstallUtil.installApk("/sdcard/Download/update.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The authority is the package name plus .fileprovider, and the absolute path follows the
		// share root, so /sdcard/Download/update.apk ends the URI.
		assertEquals("content://com.evlelor.kr.cocfc.google.fileprovider/share/sdcard/Download/update.apk",
				install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("application/vnd.android.package-archive", install.getType());

		long before = System.currentTimeMillis();
		ApkInstallUtil.doRestart(50);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// Though 50 ms is asked, the alarm fires at least 200 ms after the call, so the delay has
		// a floor of 200.
		assertTrue(alarm.getTriggerAtMs() >= before + 200);
		assertEquals(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent(),
				shadowOf(alarm.operation).getSavedIntent().getComponent());
		// After the alarm is set the activity finishes and the process is killed; ShadowProcess
		// only records the kill.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void clipboardGivesBackTheCopiedTextOrNull() {
		ClipboardTools tools = new ClipboardTools();
		// An empty clipboard gives the four-letter string "null", not a null reference.
		assertEquals("null", tools.getTextFromClipboard());
		tools.copyTextToClipboard("invite 7F3K");
		// The copied text is expected to be readable only after the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("invite 7F3K", tools.getTextFromClipboard());
	}
}
