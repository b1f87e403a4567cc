package com.talnora.os.listener;

/**
 * Outcome of a share: true when it went through.
 */
public interface EfunCocShareListener {

	void onResult(boolean isSuccess);
}
