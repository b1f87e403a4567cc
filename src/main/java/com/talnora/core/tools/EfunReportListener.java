package com.talnora.core.tools;

/**
 * Result of a purchase: the order ids on success, efunError otherwise.
 */
public interface EfunReportListener {

	void efunWallet(String efunOrderId, String orderId, String arg2, String arg3, String arg4,
			String arg5, String arg6, String arg7);

	void efunError();
}
