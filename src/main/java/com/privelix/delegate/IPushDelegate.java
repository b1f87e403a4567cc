/*
 * Result callbacks from a push service, each carrying a message string, plus accessors for the
 * native callback object address kept alongside them.
 */
package com.privelix.delegate;

public interface IPushDelegate {
	/**
	 * 设备注册结果
	 */
	void onRegisterResult(String message);

	/**
	 * 设备注销结果
	 */
	void onUnregisterResult(String message);

	/**
	 * 设置标签
	 */
	void onSetTagResult(String message);

	/**
	 * 删除标签
	 */
	void onDeleteTagResult(String message);

	/**
	 * 透传消息回调
	 */
	void onTextMessage(String message);

	/**
	 * 扩展回调
	 */
	void onOthersResult(String tag, String message);

	/**
	 * 消息弹窗回调
	 */
	void onNotifactionShowedResult(String message);

	/**
	 * 点击事件回调
	 */
	void onNotifactionClickedResult(String message);

	// 保存C++回调对象地址
	void setDelegate(long cppObjAddr);

	// 获取C++回调对象地址
	long getDelegate();
}
