package com.privelix.push.impl;

import com.privelix.handler.push.PushHandler;
import com.privelix.push.ASynPush;

/**
 * The push channel that the Unity side loads with initPlugin. Runs init on the main thread, queued
 * by the base constructor, and hands the handler a separate WYDPush_KR on the current activity.
 */
public class Push_KR extends ASynPush {

	private WYDPush_KR push;

	public Push_KR(long cppObjAddr) {
		super(cppObjAddr);
	}

	@Override
	public void initSDK() {
		push = new WYDPush_KR(ASynPush.getMainActivity());
		this.initSDK(new PushHandler(push));
	}

	@Override
	public android.content.Context getContext() {
		return push == null ? null : push.getContext();
	}
}
