/*
 * Builds an exception report of type 11 with an empty tag. It hands the report to the handler for
 * immediate sending, or saves it for the next upload while the activity is finishing.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashReport;
import com.testin.agent.util.AppUtil;
import com.testin.agent.util.ReportUtil;

/** 异步上报一次异常(类型11), 之后不再接受异步上报 */
class AsyncCrashReportThread extends CrashReportThread {

	AsyncCrashReportThread(CrashHandler crashHandler, int errorType, String errorName, String errorMessage) {
		super(crashHandler, errorType, errorName, errorMessage);
	}

	@Override
	public void run() {
		CrashReport report = ReportUtil.createReport(crashHandler.context, errorType, 11, "", errorName,
				errorMessage);
		if (AppUtil.getAppState(crashHandler.context) == 0) {
			crashHandler.handleReport(report);
		} else {
			ReportUtil.saveReport(crashHandler.context, report);
		}
		// Set after either path, so saving also counts as reported.
		crashHandler.infoReported = true;
	}
}
