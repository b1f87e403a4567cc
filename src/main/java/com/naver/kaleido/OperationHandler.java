package com.naver.kaleido;

/**
 * Marker of the per-type handlers of remote operations (KaleidoIntCnt.OperationHandler, ...).
 */
public interface OperationHandler {
}
