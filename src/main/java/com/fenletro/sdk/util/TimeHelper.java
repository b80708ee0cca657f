/*
 * Formats the current time with the given pattern in the default locale and time zone.
 */
package com.fenletro.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
