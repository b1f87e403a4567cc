package com.galtenor.lbsdk;

/**
 * Stand-in for the Lebian update SDK's query callback (the SDK is outside code that is not
 * available here): it receives the update query's result code.
 */
public interface IQueryUpdateCallback {
	void onUpdateResult(int result);
}
