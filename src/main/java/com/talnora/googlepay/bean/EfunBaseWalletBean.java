/*
 * Holds the result of one purchase: whether it succeeded and two order ids. Fields stay false or
 * null until set. EfunWalletService.walletResult hands it to each listener.
 */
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

	public void setPurchaseSuccess(boolean purchaseSuccess) {
		this.purchaseSuccess = purchaseSuccess;
	}

	public String getEfunOrderId() {
		return efunOrderId;
	}

	public void setEfunOrderId(String efunOrderId) {
		this.efunOrderId = efunOrderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
