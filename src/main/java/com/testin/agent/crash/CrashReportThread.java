/*
 * Builds a crash report of type 10 on its own thread and routes it by app state: state 0 sends
 * through handleReport, and state 1 only saves the report. Both paths set crashReported, which
 * releases a reportCrashSync that is waiting.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashReport;
import com.testin.agent.util.AppUtil;
import com.testin.agent.util.ReportUtil;

class CrashReportThread extends Thread {
	final CrashHandler crashHandler;
	final int errorType;
	final String errorName;
	final String errorMessage;

	CrashReportThread(CrashHandler crashHandler, int errorType,
			String errorName, String errorMessage) {
		this.crashHandler = crashHandler;
		this.errorType = errorType;
		this.errorName = errorName;
		this.errorMessage = errorMessage;
	}

	@Override
	public void run() {
		// Type 10 makes handleReport send the report with the "submit" action.
		final CrashReport report = ReportUtil.createReport(
				crashHandler.context, errorType,
				10, "",
				errorName, errorMessage);
		switch (AppUtil.getAppState(crashHandler.context)) {
		case 0:
			crashHandler.handleReport(report);
			break;
		// Saves only and sets crashReported in finally, so the waiter is released even if saving
		// fails.
		case 1:
			try {
				ReportUtil.saveReport(crashHandler.context,
						report);
			} catch (Exception e) {
				// !!!内部发送数据错误！!!!
				CrashHandler.reportException(e);
			} finally {
				// 标记上报完成，等待中的线程可以继续
				crashHandler.crashReported = true;
			}
			break;
		default:
			break;
		}
		super.run();
	}
}
