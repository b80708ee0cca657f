/*
 * Holds one shared report timestamp used by createReport, and renders a throwable's full stack
 * trace as text.
 */
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {
	/**
	 * Stays 0 until updateTimestamp is called.
	 */
	private static long timestamp;

	/** 记下报告的时间, null 为现在 */
	public static void updateTimestamp(Long time) {
		timestamp = time == null ? System.currentTimeMillis() : time;
	}

	public static long getTimestamp() {
		return timestamp;
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
