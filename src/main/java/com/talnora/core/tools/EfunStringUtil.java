/*
 * Null-safe emptiness check: null and "" both count as empty.
 */
package com.talnora.core.tools;

public class EfunStringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
