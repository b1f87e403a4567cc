/*
 * Checks the shares Unity requests through accountOthers EfunShare, plus Kakao's through
 * EfunPlatform. setUp resets the delegates, builds the game activity with the Passport_KR plugin,
 * writes a 4×3 PNG to the cache, and clears Recorder and Unity's messages. share sends one
 * request, idles the main looper and returns every Unity message so far as "object.method
 * payload".
 */
package com.talnora.krui.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talnora.os.entrance.EfunPlatform;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.Recorder;
import wyd.adapter.WydDelegateManager;

/** The shares that the Unity side asks for through accountOthers "EfunShare", and Kakao's. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private FxUnityPlayerActivity activity;
	private File image;

	@Before
	public void setUp() throws Exception {
		// The delegate sets are static: start each test with only this activity's passport delegate.
		ReflectionHelpers.setStaticField(WydDelegateManager.class, "m_delegateSet", null);
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
		activity.initPlugin("com/privelix/passport/impl/Passport_KR", "SDKObject");
		ShadowLooper.idleMainLooper();
		image = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(image);
		// The 4×3 size lets the Facebook record show the picture's real width and height.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Recorder.clear();
		UnityPlayer.clearMessages();
	}

	private List<String> share(String type, String path) {
		activity.interfaceAccess("accountOthers",
				"{\"FunctionName\":\"EfunShare\",\"ShareType\":\"" + type + "\",\"shareCaption\":\"" + path + "\"}");
		ShadowLooper.idleMainLooper();
		List<String> sent = new ArrayList<String>();
		// Messages are not cleared between calls, so each result includes earlier replies.
		for (String[] m : UnityPlayer.getMessages()) {
			sent.add(m[0] + "." + m[1] + " " + m[2]);
		}
		return sent;
	}

	@Test
	public void facebookSharesThePictureAndReportsTrue() {
		assertEquals("[SDKCallBackObj.SDKCommonCallback true]", share("EFUN_SHARE_FACEBOOK", image.getPath()).toString());
		assertTrue(Recorder.calls().toString(), Recorder.calls().contains("[EfunFacebookProxy] shareLocalPhoto 4x3"));
	}

	@Test
	public void instagramSendsTheFileAndReportsItsResult() {
		// Instagram sends no reply at once; it starts a send activity for result with request code
		// 3685 and the file as a FileProvider URI under the share root.
		assertEquals("[]", share("EFUN_SHARE_INSTAGRAM", image.getPath()).toString());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3685, started.requestCode);
		assertEquals(Intent.ACTION_SEND, started.intent.getAction());
		Uri uri = started.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.evlelor.kr.cocfc.google.fileprovider/share" + image.getAbsolutePath(), uri.toString());

		// An OK result and then a cancelled one give true then false; share with an empty type
		// adds no message and just returns those two.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		shadowOf(activity).callOnActivityResult(3685, Activity.RESULT_CANCELED, null);
		assertEquals("[SDKCallBackObj.SDKCommonCallback true, SDKCallBackObj.SDKCommonCallback false]",
				share("", "").toString());
	}

	@Test
	public void instagramReportsFalseForAMissingFile() {
		// A missing file gives false at once and starts nothing.
		assertEquals("[SDKCallBackObj.SDKCommonCallback false]",
				share("EFUN_SHARE_INSTAGRAM", new File(activity.getCacheDir(), "none.png").getPath()).toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void kakaoSendsMessageImageAndDownloadText() {
		// The Kakao call is recorded with its message, image URL and download text.
		EfunPlatform.getInstance().efunKakaoShare(activity, "http://127.0.0.1/a.png", "come play", "download");
		assertEquals("[[KakaoLink] send message=come play image=http://127.0.0.1/a.png download=download]",
				Recorder.calls().toString());
	}
}
