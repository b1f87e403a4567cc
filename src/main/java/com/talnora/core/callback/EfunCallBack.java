package com.talnora.core.callback;

/**
 * Marker for the SDK's callbacks, so that they can be kept together by key.
 */
public interface EfunCallBack {
}
