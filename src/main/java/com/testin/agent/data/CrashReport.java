/*
 * Immutable record of one report: its kind code, error type, tag, name, message, time and package.
 */
package com.testin.agent.data;

/** 一次崩溃(类型10)或异常(类型11)的信息 */
public class CrashReport {
	/**
	 * Kind code: ReportUtil.saveReport stores 11 as exception JSON and any other value as crash
	 * JSON.
	 */
	private final int type;
	public final int errorType;
	public final String tag;
	public final String errorName;
	public final String errorMessage;
	public final long time;
	public final String packageName;

	public CrashReport(int type, int errorType, String tag, String errorName, String errorMessage, long time,
			String packageName) {
		this.type = type;
		this.errorType = errorType;
		this.tag = tag;
		this.errorName = errorName;
		this.errorMessage = errorMessage;
		this.time = time;
		this.packageName = packageName;
	}

	public int getType() {
		return type;
	}
}
