/*
 * Drives purchases to the billing screen and checks what comes back. A purchase starts either from
 * the Unity-facing interfaceAccess("startPurchase", json) or directly from
 * EfunPlatform.efunGooglePay. bill() then plays the billing screen that the game activity started,
 * so that screen's answer flows back to the listener of that purchase. Each test begins with a
 * set-up game activity, the passport plugin loaded, no user and an empty Recorder. The store set
 * on BillingActivity is static, so tearDown resets it. Assertions read the listener's answers, the
 * "efun" log tag and the Recorder's call list.
 */
package com.talnora.os.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talnora.core.tools.EfunReportListener;
import com.talnora.googlepay.bean.EfunBaseWalletBean;
import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.krui.callback.EfunCallbackManager;
import com.talnora.os.google.BillingActivity;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.Recorder;

/**
 * Payment and passport purchase: startPurchase reaches the billing screen, whose answer
 * comes back to the listener that asked; the rules of the wallet listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/** A billing answer that only this test gives: paid, with order ids and a price. */
	private static final BillingActivity.Store PAID = new BillingActivity.Store() {
		@Override
		public EfunBaseWalletBean purchase(Bundle extras) {
			// The answer is built from the request's extras, so remark "ord-1" becomes Efun order
			// id "EF-ord-1". The order id and price are fixed values that the paid tests match
			// exactly.
			EfunWalletBean bean = new EfunWalletBean();
			bean.setPurchaseSuccess(true);
			bean.setEfunOrderId("EF-" + extras.getString("remark"));
			bean.setOrderId("GPA.0001");
			bean.setSkuId(extras.getString("skuPayId"));
			bean.setSkuPrice("4.99");
			return bean;
		}
	};

	/** Records each answer that reaches it. */
	static class Answers implements EfunReportListener {
		/**
		 * Holds answers in arrival order, so toString gives text such as "[wallet EF-ord-1
		 * GPA.0001 null]" or "[error]".
		 */
		final List<String> got = new ArrayList<String>();

		@Override
		public void efunWallet(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
			// Keeps only the first three of the eight arguments. The paid tests expect the third
			// of them to be null.
			got.add("wallet " + a0 + " " + a1 + " " + a2);
		}

		@Override
		public void efunError() {
			got.add("error");
		}
	}

	private FxUnityPlayerActivity activity;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume before the plugin is
		// loaded.
		activity = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup().get();
		activity.initPlugin("com/privelix/passport/impl/Passport_KR", "SDKObject");
		// Idling the main looper runs any work the plugin load posted, so it has finished before a
		// test starts.
		ShadowLooper.idleMainLooper();
		// Clears any user left over from an earlier test, because the purchase event depends on a
		// user being set.
		EfunCallbackManager.setUser(activity, null);
		Recorder.clear();
	}

	@After
	public void tearDown() {
		// The store is static on BillingActivity, and without this reset PAID would answer in
		// later tests.
		BillingActivity.setStore(null);
	}

	/** Plays the billing screen that the game activity started last; null when none was started. */
	private Intent bill() {
		// getNextStartedActivity takes the intent off the queue, so a second purchase's bill()
		// sees that purchase's screen rather than the first one again.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent != null) {
			// Building the billing screen from the intent runs its lifecycle, and that is when it
			// answers through the configured store.
			Robolectric.buildActivity(BillingActivity.class, intent).setup();
		}
		return intent;
	}

	private void pay(EfunReportListener listener) {
		// "ord-1" reaches the billing extras as remark, and PAID turns it into "EF-ord-1".
		// "gem_pack" is passed both as the product and as the sku.
		EfunPlatform.getInstance().efunGooglePay(activity, "77", "gem_pack", "s1", "12", "hero", "ord-1", "r9",
				"Server 1", "gem_pack", listener);
	}

	private boolean purchaseReported() {
		return Recorder.calls().toString().contains("trackEvent af_purchase");
	}

	@Test
	public void passportPurchaseOpensBillingAndHearsUnpaid() {
		activity.interfaceAccess("startPurchase", "{\"productId\":\"gem_pack\",\"serverId\":\"s1\",\"roleLevel\":\"12\","
				+ "\"roleName\":\"hero\",\"orderid\":\"ord-1\",\"roleId\":\"r9\",\"serverName\":\"Server 1\"}");
		// The startPurchase call is posted, so the looper must run before a billing screen has
		// been started.
		ShadowLooper.idleMainLooper();
		Intent intent = bill();
		assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_SINGLE_TOP exactly; any extra flag fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
		Bundle extras = intent.getExtras();
		// Extras are joined in the order paystore, creditId, serverCode, remark, roleId, level,
		// skuPayId.
		assertEquals("google gem_pack s1 ord-1 r9 12 gem_pack", extras.getString("paystore") + " "
				+ extras.getString("creditId") + " " + extras.getString("serverCode") + " " + extras.getString("remark")
				+ " " + extras.getString("roleId") + " " + extras.getString("level") + " " + extras.getString("skuPayId"));
		assertTrue(Recorder.calls().contains("[BillingActivity] unpaid"));
		boolean error = false;
		// OR-ing over every "efun" entry passes if any INFO entry has the message efunError,
		// wherever it appears.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("efun")) {
			error |= item.type == Log.INFO && "efunError".equals(item.msg);
		}
		assertTrue(error);
		assertTrue(!purchaseReported());
	}

	@Test
	public void paidPurchaseGivesOrderIdsAndReportsTheEvent() {
		// A user is set before paying. The next test shows that without one the same paid answer
		// reports no purchase event.
		LoginParameters user = new LoginParameters();
		user.setUserId(77L);
		EfunCallbackManager.setUser(activity, user);
		BillingActivity.setStore(PAID);
		Answers answers = new Answers();
		pay(answers);
		bill();
		assertEquals("[wallet EF-ord-1 GPA.0001 null]", answers.got.toString());
		String calls = Recorder.calls().toString();
		// The regex requires af_revenue=4.99 inside the braces that follow "trackEvent
		// af_purchase", before the first closing brace. The content id is only checked to appear
		// somewhere in the calls.
		assertTrue(calls, calls.matches(".*trackEvent af_purchase \\{[^}]*af_revenue=4.99.*") && calls.contains("af_content_id=gem_pack"));
	}

	@Test
	public void paidPurchaseWithoutUserReportsNoEvent() {
		BillingActivity.setStore(PAID);
		Answers answers = new Answers();
		pay(answers);
		bill();
		assertEquals("[wallet EF-ord-1 GPA.0001 null]", answers.got.toString());
		assertTrue(!purchaseReported());
	}

	@Test
	public void eachResultReachesOnlyTheListenersOfItsPurchase() {
		// Two purchases run in turn with no store set. Each listener must hold exactly one error,
		// so the second result is not also delivered to the first listener.
		Answers first = new Answers();
		Answers second = new Answers();
		pay(first);
		bill();
		pay(second);
		bill();
		assertEquals("[error]", first.got.toString());
		assertEquals("[error]", second.got.toString());
	}
}
