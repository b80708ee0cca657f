/*
 * Tests for text that is null, blank, or exactly "null".
 */
package com.fenletro.sdk.util;

public class StringUtil {
	/** String.valueOf(null) 得到的 "null" 也算空 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text);
	}
}
