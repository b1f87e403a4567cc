/*
 * Tracking events, each carrying the fixed numeric id that DataCenterSender sends as "eventid".
 */
package com.fendedor.dataambush;

/**
 * 数据埋点事件
 *
 */
public enum DAEvent {

	// 启动游戏
	START_GAME(10000),
	
	// 初始化SDK
	Init_Sdk(10001),
	// 游戏暂停
	On_Pause(10002),
	
	// 游戏返回
	On_Resume(10003),
	
	// 游戏退出
	On_Exit(10004);

	private int eventId;

	DAEvent(int eventId) {
		this.eventId = eventId;
	}

	public int getEventId() {
		return eventId;
	}

}
