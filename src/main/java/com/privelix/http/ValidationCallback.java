package com.privelix.http;

/**
 * Receives the outcome of a RunRequestThread: the server's message, or one of its ERROR_ constants.
 */
public interface ValidationCallback {
	public void ValidationResultCallback(String result);
}
