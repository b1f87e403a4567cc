/*
 * Drives DownLoadActivity under Robolectric against a local NetStandIn server that serves 300000
 * seeded random bytes. SdkUtils is shadowed so that the activity reads an OBB config whose ObbUrl
 * points at that server. Before each test, setUp builds an external card with free space, the
 * launcher icon and the served file, and tearDown stops the server. The tests cover three things:
 * a full download that opens the game and is skipped on the next launch, a not-found URL followed
 * by a retry onto too little space, and the httpdown library's ProgressDownload and Utils.getHttp
 * called directly. The download work runs off the main thread, so the tests poll with short sleeps
 * while idling the main looper.
 */
package com.zenretro.bombspeedtw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.wydsdk.FxUnityPlayerActivity;
import com.zenbevio.wydsdk.SdkUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import cn.privelix.httpdown.DownloadCallback;
import cn.privelix.httpdown.ProgressDownload;
import cn.privelix.httpdown.Utils;
import standin.NetStandIn;

/**
 * The Config installs ShadowSdkUtils and instruments SdkUtils, so its static getResFileContent is
 * replaced for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownLoadActivityTest.ShadowSdkUtils.class, instrumentedPackages = "com.zenbevio.wydsdk.SdkUtils")
public class DownLoadActivityTest {

	/** An OBB build: the shipped SDK.conf's passport entry with isOBBPack "true" and the CDN URL. */
	@Implements(SdkUtils.class)
	public static class ShadowSdkUtils {
		/**
		 * Shared between the shadow and the tests. setUp points it at the served file, and a test
		 * that needs another URL changes it before the step that should use it.
		 */
		static String obbUrl;

		@Implementation
		protected static String getResFileContent(String name, Context context) {
			// Ignores the requested name, so every config file the activity reads yields this
			// single passport entry with isOBBPack "true".
			return "{\"SDKConfig\":[{\"SDKType\":\"passport\",\"isOBBPack\":\"true\","
					+ "\"SDKOtherConfig\":{\"ObbUrl\":\"" + obbUrl + "\"}}]}";
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private NetStandIn cdn;
	private byte[] obb;

	@Before
	public void setUp() throws IOException {
		// The host has no external storage of its own: a device's card (with free space) and icon.
		File card = tmp.newFolder("sdcard");
		ShadowEnvironment.addExternalDir(card.getAbsolutePath());
		// Gives the card 100000 blocks with 50000 free and available, which is room enough for the
		// successful download in the first test.
		ShadowStatFs.registerStats(card, 100000, 50000, 50000);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getDrawable(R.drawable.ic_launcher));
		// The fixed seed 7 makes every run serve the same 300000 bytes. The array is kept so the
		// file on disk can be compared byte for byte.
		obb = new byte[300000];
		new Random(7).nextBytes(obb);
		File served = tmp.newFile("main.obb");
		Files.write(served.toPath(), obb);
		// Port 0 lets the server pick a free port, which url() reads back. As the tests use it,
		// cdn/main.obb returns this file, other cdn paths return not found, and "reach" returns
		// "ok".
		cdn = new NetStandIn(0, served, null);
		ShadowSdkUtils.obbUrl = url("cdn/main.obb");
	}

	@After
	public void tearDown() {
		cdn.stop();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + cdn.getPort() + "/" + path;
	}

	/**
	 * Polls at most 500 times, 20 ms apart (about 10 s), idling the main looper each round so
	 * posted UI work runs. When started is true it waits for the activity to finish and ignores
	 * viewId; otherwise it waits for that view to become visible. On timeout it returns quietly
	 * and leaves the failure to the assertions that follow.
	 */
	private static void settleUntil(DownLoadActivity activity, int viewId, boolean started) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (started ? activity.isFinishing() : activity.findViewById(viewId).getVisibility() == View.VISIBLE)
				return;
			Thread.sleep(20);
		}
	}

	private static String text(DownLoadActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadsTheObbThenOpensTheGameAndLaterLaunchesSkipIt() throws Exception {
		DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		// The view id 0 is never read, because started is true.
		settleUntil(activity, 0, true);

		// The name follows Android's expansion-file pattern: main, version 1, then the package
		// name.
		File obbFile = new File(activity.getObbDir(), "main.1.com.evlelor.kr.cocfc.google.obb");
		assertArrayEquals(obb, Files.readAllBytes(obbFile.toPath()));
		// No .tmp sibling of the OBB may remain after a finished download.
		assertFalse(new File(obbFile.getPath() + ".tmp").exists());
		assertEquals("100%", text(activity, R.id.text_count));
		assertEquals(FxUnityPlayerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A second launch finds the file already present and is finishing right after setup, with
		// no settling, so the skip happens synchronously during launch.
		DownLoadActivity again = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(FxUnityPlayerActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notFoundOrShortSpaceShowsRetryAndBackAsksToQuit() throws Exception {
		// Points the config at a path the server does not have, before the activity is built.
		ShadowSdkUtils.obbUrl = url("cdn/missing.obb");
		DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		settleUntil(activity, R.id.btn_Download, false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_Download).getVisibility());
		assertEquals(activity.getString(com.evlelor.kr.cocfc.google.R.string.net_download_failed),
				text(activity, R.id.text_content));
		// The failed request must leave nothing in the OBB directory, not even a partial file.
		assertEquals(0, activity.getObbDir().list().length);

		ShadowSdkUtils.obbUrl = url("cdn/main.obb");
		// Cuts the OBB directory to 10 free blocks, too few for the served file, so the retry ends
		// with the no-space message rather than a download.
		ShadowStatFs.registerStats(activity.getObbDir(), 100, 10, 10);
		activity.findViewById(R.id.btn_Download).performClick();
		// The retry button hides as soon as it is clicked, before any background work completes.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_Download).getVisibility());
		settleUntil(activity, R.id.btn_Download, false);
		assertEquals(activity.getString(com.evlelor.kr.cocfc.google.R.string.net_download_no_space),
				text(activity, R.id.text_content));
		// A failure keeps the activity open for another retry instead of finishing it.
		assertFalse(activity.isFinishing());

		// Back is consumed (onKeyDown returns true), and instead of leaving, the activity shows a
		// support AlertDialog asking whether to quit.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
	}

	@Test
	public void progressDownloadAndGetHttpReportTheServedBytesOrTheFailure() throws Exception {
		final List<String> events = new ArrayList<String>();
		// A one-element array, so the anonymous callback can hand the finished file back to the
		// test.
		final File[] done = new File[1];
		DownloadCallback callback = new DownloadCallback() {
			public void onStart(long totalSize) { events.add("start " + totalSize); }
			public void onProgress(long totalSize, long currentSize) { events.add("progress " + currentSize); }
			public void onFailer(String msgExt, IOException e) { events.add("failed " + msgExt); }
			public void onEnd(long totalSize, String msgExt, File file) { done[0] = file; events.add("end " + msgExt); }
		};
		String folder = tmp.newFolder("dl").getPath();
		// "A" is the tag the callback reports back as msgExt, which lets the wait below recognise
		// this download's end.
		ProgressDownload.getInstance().downLoadFile(url("cdn/main.obb"), folder, "a.bin", "A", callback);
		// Waits up to 250 rounds of 20 ms (5 s) for the end event, because the download reports
		// from another thread.
		for (int i = 0; i < 250 && !events.contains("end A"); i++)
			Thread.sleep(20);
		// The start event carries the full served length, and the last progress event, just before
		// the end, reports all 300000 bytes.
		assertEquals("start 300000", events.get(0));
		assertEquals("progress 300000", events.get(events.size() - 2));
		assertEquals("end A", events.get(events.size() - 1));
		assertArrayEquals(obb, Files.readAllBytes(done[0].toPath()));

		events.clear();
		ProgressDownload.getInstance().downLoadFile(url("cdn/gone.obb"), folder, "b.bin", "B", callback);
		for (int i = 0; i < 250 && events.isEmpty(); i++)
			Thread.sleep(20);
		// A not-found download produces exactly one event, the failure, with no start or progress,
		// and it leaves no b.bin behind.
		assertEquals("[failed B]", events.toString());
		assertFalse(new File(folder, "b.bin").exists());

		// getHttp returns the response body for a good path and throws IOException on a 404
		// instead of returning its body.
		assertEquals("ok", Utils.getHttp(url("reach"), "a=1"));
		try {
			Utils.getHttp(url("cdn/gone.obb"), "");
			throw new AssertionError("a 404 must throw");
		} catch (IOException expected) {
		}
	}
}
