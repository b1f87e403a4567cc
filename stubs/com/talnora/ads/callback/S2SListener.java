package com.talnora.ads.callback;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the ads SDK's hook interface: the SDK calls the game's listener class (named by the
 * string resource efunS2SListenerName) while it reports.
 */
public interface S2SListener {

	void s2sRunEvery(Context context, Intent intent, int flags);

	void s2sResultRunOnlyOne(Context context);

	void s2sonDestroy(Context context);

	void onlyOnceForADS(Context context, Intent intent, int flags);

	void s2sonStopServic(Context context, Intent intent);
}
