/*
 * EfunWalletService.walletResult calls this once for each purchase result.
 */
package com.talnora.googlepay.callback;

import com.talnora.googlepay.bean.EfunBaseWalletBean;

public interface EfunWalletListener {

	void efunWallet(EfunBaseWalletBean bean);
}
