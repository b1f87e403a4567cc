package com.talnora.googlepay.callback;

import com.talnora.googlepay.bean.EfunBaseWalletBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners that hear of purchase results.
 */
public class EfunWalletService {

	private static final EfunWalletService instance = new EfunWalletService();

	private final List<EfunWalletListener> listeners = new ArrayList<EfunWalletListener>();

	public static EfunWalletService getInstance() {
		return instance;
	}

	public void addWalletListeners(EfunWalletListener listener) {
		listeners.add(listener);
	}

	/**
	 * Drops every listener, so that those added after it are the only ones to hear the next result.
	 */
	public void clearWalletListeners() {
		listeners.clear();
	}

	/**
	 * Hands the result of a purchase (from the billing screen) to each listener, in the order they
	 * were added.
	 */
	public void walletResult(EfunBaseWalletBean bean) {
		for (EfunWalletListener listener : new ArrayList<EfunWalletListener>(listeners)) {
			listener.efunWallet(bean);
		}
	}
}
