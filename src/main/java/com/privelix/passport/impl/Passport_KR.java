/*
 * Concrete passport whose init() wires the KR account and purchase into a PPHandler and registers
 * DelegateKR for lifecycle forwarding.
 */
package com.privelix.passport.impl;

import com.privelix.handler.PPHandler;
import com.privelix.passport.ASynPassport;

import wyd.adapter.WydDelegateManager;

public class Passport_KR extends ASynPassport {

	public Passport_KR(long cppObjAddr) {
		super(cppObjAddr);

	}

	@Override
	public void init() {
		WYDAccount_KR account = new WYDAccount_KR(
				ASynPassport.getMainActivity());

		WYDPurchase_KR purchase = new WYDPurchase_KR(
				ASynPassport.getMainActivity());
		// This must come first: it stores the handler and registers this as the current passport,
		// which the request methods and login callbacks need.
		this.initSDK(new PPHandler(account, purchase));
		
		DelegateKR delegateKR = new DelegateKR();
		WydDelegateManager.addDelegate(delegateKR);
		WydDelegateManager.addOthersDelegate(delegateKR);

	}

}
