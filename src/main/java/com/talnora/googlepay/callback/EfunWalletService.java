package com.talnora.googlepay.callback;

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
}
