package com.talnora.googlepay.bean;

/**
 * Outcome of one purchase.
 */
public class EfunBaseWalletBean {

	private boolean purchaseSuccess;
	private String efunOrderId;
	private String orderId;

	public boolean isPurchaseSuccess() {
		return purchaseSuccess;
	}

	public String getEfunOrderId() {
		return efunOrderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
