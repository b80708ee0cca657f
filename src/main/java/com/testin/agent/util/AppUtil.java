/*
 * Report version constant, and a check whether the context is a finishing activity.
 */
package com.testin.agent.util;

import android.app.Activity;
import android.content.Context;

public class AppUtil {
	public static final int REPORT_VERSION = 30000;

	public static int getReportVersion(Context context) {
		return REPORT_VERSION;
	}

	/** 0: 马上上报; 1: 界面正在关闭, 先存下留待下次上报 */
	public static int getAppState(Context context) {
		// A context that is not an Activity always gives 0.
		return context instanceof Activity && ((Activity) context).isFinishing() ? 1 : 0;
	}
}
