package com.talnora.os.google;

import android.app.Activity;
import android.os.Bundle;

import com.talnora.googlepay.bean.EfunBaseWalletBean;
import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.googlepay.callback.EfunWalletService;

import standin.Recorder;

/**
 * Stand-in for the platform's Google Play billing screen (the billing service is not rebuilt). It
 * takes the extras that EfunPlatform.efunGooglePay sends, records them, and answers unpaid: no
 * store takes a payment here, so the purchase is not completed. The answer goes to the listeners
 * of EfunWalletService, and the screen finishes.
 */
public class BillingActivity extends Activity {

	/** Answers one purchase from the screen's extras. */
	public interface Store {
		EfunBaseWalletBean purchase(Bundle extras);
	}

	/** The stand-in's own answer: the product asked for, not paid. */
	private static final Store UNPAID = new Store() {
		@Override
		public EfunBaseWalletBean purchase(Bundle extras) {
			EfunWalletBean bean = new EfunWalletBean();
			bean.setSkuId(extras.getString("skuPayId"));
			return bean;
		}
	};

	private static Store store = UNPAID;

	/** Lets a test answer in its own way; null gives the stand-in's unpaid answer back. */
	public static void setStore(Store answer) {
		store = answer == null ? UNPAID : answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		StringBuilder asked = new StringBuilder("purchase");
		for (String key : new String[] { "paystore", "userId", "creditId", "serverCode", "roleId", "level",
				"skuPayId", "remark" }) {
			asked.append(' ').append(key).append('=').append(extras.getString(key));
		}
		Recorder.record("BillingActivity", asked.toString());
		EfunBaseWalletBean bean = store.purchase(extras);
		Recorder.record("BillingActivity", bean.isPurchaseSuccess() ? "paid" : "unpaid");
		finish();
		EfunWalletService.getInstance().walletResult(bean);
	}
}
