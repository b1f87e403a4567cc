/*
 * Receives reachability results: success gets the caller's stored args, failure gets nothing.
 */
package com.privelix.http;

public interface IReachableCallback {
	public void onSuccessCallback(String[] args);
	public void onFailedCallback();
}
