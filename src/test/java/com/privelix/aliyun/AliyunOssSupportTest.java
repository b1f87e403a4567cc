/*
 * Drives AliyunOssSupport's static entry points under Robolectric against a local OssServer whose
 * objects live in a sorted map that the tests seed and inspect. Each entry point takes a JSON
 * string and answers later with a Unity message to OSSEventHandle, which next() waits for and
 * unpacks. setUp gives UnityPlayer a fresh activity and clears both messages and
 * AliyunOss.instance. Each test then calls init to start its server and set up the SDK against it,
 * and tearDown stops that server.
 */
package com.privelix.aliyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.privelix.aliyun.sdk.AliyunOss;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import oss.OssServer;

/** Unity's calls on AliyunOssSupport against the local object-store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AliyunOssSupportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared with the server; keys() copies it under a lock on the map itself.
	 */
	private final NavigableMap<String, byte[]> store = new TreeMap<String, byte[]>();
	private OssServer server;

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.clearMessages();
		// Clears the SDK object a previous test left in the static field.
		AliyunOss.instance = null;
	}

	@After
	public void tearDown() {
		// Every test calls init, so server is always set here.
		server.stop();
	}

	private void init(NavigableMap<String, byte[]> objects) throws Exception {
		server = new OssServer(0, objects).start();
		// The endpoint comes from the server started just above, so that init must run before any
		// other call.
		AliyunOssSupport.initSDK("{\"SDKInitConfig\":{\"AppKey\":\"secret\",\"AppId\":\"keyid\"},"
				+ "\"SDKOtherConfig\":{\"endPoint\":\"" + server.getEndpoint() + "\"}}");
		AliyunOssSupport.createBucket("avatars");
	}

	/** Waits for the next OSSEventHandle message and checks its type; gives its params. */
	private JSONObject next(String type) throws Exception {
		// Waits up to 15 seconds; if no message arrives, get(0) throws and the test fails. Only
		// the first message is checked, and any others are discarded.
		long end = System.currentTimeMillis() + 15000;
		while (UnityPlayer.getMessages().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		String[] m = UnityPlayer.getMessages().get(0);
		UnityPlayer.clearMessages();
		assertEquals("UnityPlayerMessgeReceiver", m[0]);
		assertEquals("OSSEventHandle", m[1]);
		JSONObject json = new JSONObject(m[2]);
		assertEquals(type, json.getString("type"));
		// params is itself a JSON string and has to be parsed a second time.
		return new JSONObject(json.getString("params"));
	}

	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content repeatable per size, so files of different sizes
		// differ.
		new Random(size).nextBytes(data);
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	private List<String> keys() {
		synchronized (store) {
			// The TreeMap keeps keys sorted, so the expected lists below are in lexical order.
			return new ArrayList<String>(store.keySet());
		}
	}

	@Test
	public void uploadDownloadAndCleanUpReachTheStore() throws Exception {
		init(store);
		store.put("p2/c.png", new byte[] { 1 });
		File a = file("a.png", 10000);
		AliyunOssSupport.putFile("{\"filePath\":\"" + a + "\",\"objName\":\"p1/a.png\"}");
		JSONObject put = next("putFile");
		assertEquals("success", put.getString("return"));
		assertEquals("p1/a.png", put.getString("avatarKey"));
		boolean partway = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKLOG")) {
			// The pattern accepts only 0. followed by at least one nonzero digit, such as 0.5, and
			// rejects 0.0 and any value of 1.
			partway |= item.msg.matches("putFile progress:0\\.[0-9]*[1-9][0-9]*");
		}
		assertTrue("progress between 0 and 1 is reported", partway);
		AliyunOssSupport.putFile("{\"filePath\":\"" + file("b.png", 300) + "\",\"objName\":\"p1/b.png\"}");
		assertEquals("success", next("putFile").getString("return"));

		// Downloaded over a longer old file: exactly the object's bytes.
		File out = file("old.png", 25000);
		// The 25000-byte target is longer than the 10000-byte object, so equal contents show the
		// old tail was cut off.
		AliyunOssSupport.downFile("{\"objName\":\"p1/a.png\",\"filePath\":\"" + out + "\"}");
		JSONObject down = next("downFile");
		assertEquals("success", down.getString("return"));
		assertEquals("p1/a.png", down.getString("avatarKey"));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(out.toPath()));

		// Removes every key under p1 except the named avatar: p1/b.png goes, while p1/a.png and
		// p2/c.png stay.
		AliyunOssSupport.deleteDir("{\"playerId\":\"p1\",\"avatar\":\"p1/a.png\"}");
		JSONObject deleted = next("deleteDir");
		assertEquals("success", deleted.getString("return"));
		assertEquals("p1", deleted.getString("avatarKey"));
		assertEquals(Arrays.asList("p1/a.png", "p2/c.png"), keys());
	}

	@Test
	public void missingObjectOrFileReportsFail() throws Exception {
		init(store);
		AliyunOssSupport.downFile("{\"objName\":\"p1/none.png\",\"filePath\":\"" + tmp.getRoot() + "/x.png\"}");
		assertEquals("fail", next("downFile").getString("return"));
		// A missing local file fails the upload, and no object is written.
		AliyunOssSupport.putFile("{\"filePath\":\"" + tmp.getRoot() + "/none.png\",\"objName\":\"p1/n.png\"}");
		assertEquals("fail", next("putFile").getString("return"));
		assertTrue(keys().isEmpty());
		// The target's folder is a file, so the download cannot be saved.
		store.put("p1/a.png", new byte[] { 1 });
		AliyunOssSupport.downFile("{\"objName\":\"p1/a.png\",\"filePath\":\"" + file("b.png", 1) + "/a.png\"}");
		assertEquals("fail", next("downFile").getString("return"));
	}

	@Test
	public void emptyAvatarKeepsNothing() throws Exception {
		init(store);
		store.put("p1/a.png", new byte[] { 1 });
		store.put("p1/b.png", new byte[] { 2 });
		// An empty avatar matches no key, so nothing under p1 is kept.
		AliyunOssSupport.deleteDir("{\"playerId\":\"p1\",\"avatar\":\"\"}");
		assertEquals("success", next("deleteDir").getString("return"));
		assertTrue(keys().isEmpty());
	}

	@Test
	public void failedDeleteIsReportedAsDeleteDir() throws Exception {
		store.put("p1/a.png", new byte[] { 1 });
		// Removals through an unmodifiable view throw, so any delete the server tries fails and
		// must come back as a deleteDir failure.
		init(Collections.unmodifiableNavigableMap(store));
		AliyunOssSupport.deleteDir("{\"playerId\":\"p1\",\"avatar\":\"p1/b.png\"}");
		assertEquals("fail", next("deleteDir").getString("return"));
	}
}
