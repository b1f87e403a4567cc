/*
 * Receives each operation's type and its JSON result string.
 */
package com.privelix.aliyun.sdk;

public interface IAliyunCallback {
	public void callBack(String type, String params);
}
