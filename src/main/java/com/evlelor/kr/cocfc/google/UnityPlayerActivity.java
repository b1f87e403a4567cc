/*
 * Subclasses UnityPlayerNativeActivity without adding or overriding anything, so all its behaviour
 * is inherited.
 */
package com.evlelor.kr.cocfc.google;

public class UnityPlayerActivity
	extends UnityPlayerNativeActivity
{
}
