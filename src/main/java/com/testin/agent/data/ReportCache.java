/*
 * Keeps pending reports as one JSON array string in private shared preferences. add appends, load
 * wraps the whole array in a RequestData with action "cache", and onSent trims the sent entries.
 * Each of these reads and rewrites the full array under the instance lock.
 */
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.base.LogUtil;
import com.testin.agent.protocol.RequestData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 没能上报的报告, 随下一次上报一起发出 */
public class ReportCache {
	private static final String KEY = "reports";
	private final SharedPreferences prefs;

	public ReportCache(Context context) {
		prefs = context.getSharedPreferences("testin_report_cache", Context.MODE_PRIVATE);
	}

	public synchronized void add(JSONObject report) {
		prefs.edit().putString(KEY, reports().put(report).toString()).commit();
	}

	/** 缓存的全部报告, 没有时为 null */
	public synchronized RequestData load() {
		JSONArray reports = reports();
		if (reports.length() == 0) {
			return null;
		}
		RequestData data = new RequestData();
		data.setAction("cache");
		data.setData(reports);
		return data;
	}

	/** 服务器已收下缓存: 删去前 count 条, -1 为全部 */
	public synchronized void onSent(int count) {
		JSONArray reports = reports();
		JSONArray left = new JSONArray();
		// Sets the starting index: -1 starts past the end and keeps nothing; with 5 stored and
		// count 2, entries 2 to 4 are kept.
		for (int i = count < 0 ? reports.length() : count; i < reports.length(); i++) {
			left.put(reports.opt(i));
		}
		prefs.edit().putString(KEY, left.toString()).commit();
	}

	/** 服务器没收下: 缓存留待下次 */
	public void onSendFailed(int count) {
		LogUtil.info("ReportCache", "cached reports kept for the next upload");
	}

	private JSONArray reports() {
		try {
			return new JSONArray(prefs.getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
