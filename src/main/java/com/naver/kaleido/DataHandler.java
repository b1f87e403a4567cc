package com.naver.kaleido;

/**
 * Callback registration for one data type. T ties both callbacks to that same data type.
 */
public interface DataHandler<T extends KaleidoDataType> {
	/**
	 * When several operations are notified by remote server,
	 * Even when it has been executed, it will be notified.
	 *
	 * @param onRemote    Callback object that events remote
	 */
	void onRemoteOperations(OnRemote<T> onRemote);

	/**
	 * With each OnState objects, the state of event remote server and local client's calculated value will be changed.
	 *
	 * @param onState    Callback object that events status
	 *
	 */
	void onStateChanged(OnState<T> onState);
}
