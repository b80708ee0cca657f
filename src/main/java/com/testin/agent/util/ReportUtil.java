/*
 * Creates reports stamped with the shared timestamp and the app package, and turns them into JSON
 * objects that differ only in their kind field. saveReport chooses exception JSON for type 11 and
 * crash JSON otherwise, then appends it to the cache.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.data.CrashReport;
import com.testin.agent.data.ReportCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {
	public static CrashReport createReport(Context context, int errorType, int type, String tag, String errorName,
			String errorMessage) {
		// Uses the last time set by CommonUtil.updateTimestamp, not the current time.
		return new CrashReport(type, errorType, tag, errorName, errorMessage, CommonUtil.getTimestamp(),
				context.getPackageName());
	}

	/** 存下报告, 随下一次上报发出 */
	public static void saveReport(Context context, CrashReport report) {
		new ReportCache(context).add(report.getType() == 11 ? toExceptionJson(report) : toCrashJson(report));
	}

	public static JSONObject toCrashJson(CrashReport report) {
		return toJson("crash", report);
	}

	public static JSONObject toExceptionJson(CrashReport report) {
		return toJson("exception", report);
	}

	private static JSONObject toJson(String kind, CrashReport report) {
		try {
			// Adds the device model from Build.MODEL, which the report itself does not hold.
			return new JSONObject().put("kind", kind).put("errorType", report.errorType).put("tag", report.tag)
					.put("name", report.errorName).put("message", report.errorMessage).put("time", report.time)
					.put("package", report.packageName).put("model", Build.MODEL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
