/*
 * Catches uncaught exceptions and sends crash reports before the previous default handler runs. On
 * an uncaught exception, reportCrashSync starts a CrashReportThread and polls the volatile
 * crashReported flag until that thread, through handleReport or its save path, sets it.
 * handleReport saves the report when offline. Otherwise it sends the report together with any
 * cached requests, clears the cache on success and saves the report on failure. Errors inside
 * reporting go through reportException, which only logs its own failures.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.LogUtil;
import com.testin.agent.data.CrashReport;
import com.testin.agent.data.ReportCache;
import com.testin.agent.protocol.RequestData;
import com.testin.agent.util.AppUtil;
import com.testin.agent.util.CommonUtil;
import com.testin.agent.util.NetUtil;
import com.testin.agent.util.ReportUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created by the first getInstance; later calls return it and ignore their context argument.
	 */
	private static CrashHandler instance;
	private CrashSender sender;
	// 程序的Context对象
	Context context;
	/**
	 * Volatile because the report thread writes it while the calling thread polls it; after an
	 * uncaught crash it also marks that crash as already reported.
	 */
	volatile boolean crashReported = false;
	boolean infoReported = false;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private CrashHandler(Context context) {
		this.context = context;
		// 获取系统默认的UncaughtException处理器
		initialize();
	}
	
	/**
	 * 初始化
	 */
	private void initialize() {
		if (sender == null)
			sender = new CrashSender();
		// Captures whatever default handler exists at construction; if this instance were already
		// the default then, delegation would call back into itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * 返回CrashHandler的实例
	 */
	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}
	/**
	 * 处理单个crash、exception信息，包括：发送、存储
	 */
	void handleReport(CrashReport report) {
		// 建立传输数据集合
		RequestData data = new RequestData();
		ReportCache cache = new ReportCache(
				context);
		// Requests cached earlier are loaded first so they can go out in the same request.
		RequestData cacheData = cache.load();

		// 检查网络
		if (!NetUtil.isNetworkAvailable(context)) {
			// 存入文件
			ReportUtil.saveReport(context, report);
			// Offline: the report is only saved, and the flag is still set so a waiting
			// reportCrashSync returns.
			LogUtil.info("TesetinCrashHandler",
					"Current network is disconnected or disabled");
			crashReported = true;
			return;
		}
		
		// 封装本次crash信息
		switch (report.getType()) {
		// Type 10 (crashes) is sent as "submit" and type 11 as "exception"; any other type leaves
		// the action and data unset.
		case 10:
			data.setAction("submit");
			data.setData(ReportUtil.toCrashJson(report));
			break;
		case 11:
			data.setAction("exception");
			data.setData(ReportUtil.toExceptionJson(report));
			break;
		}
		// 建立JsonArray包含本次crash和cache中的数据
		JSONArray array = new JSONArray();
		// The current report goes first; the whole cached request is appended as one second
		// element.
		array.put(data.toJson());
		if (cacheData != null)
			array.put(cacheData.toJson());
		
		// 发送crash信息
		try {
			CommonUtil.updateTimestamp(null);
			int reportVersion = AppUtil.getReportVersion(context);
			String result = sender.send(NetUtil.buildUrl("/cpi/crash"),
					array.toString(), "submore", reportVersion);
			
			// An empty response counts as failure: the report is saved, the cache is left as it
			// is, and the finally block still releases the waiter.
			if (TextUtils.isEmpty(result)) {
				ReportUtil.saveReport(context, report);
				return;
			}
			JSONObject jobj = new JSONObject(result);
			// 服务端接受异常
			switch (jobj.getInt("en")) {
			// "en" equal to 0 means the server accepted the batch, so the cache is marked sent;
			// any other value saves the report and marks the cache failed.
			case 0:
				// 成功
				if (cacheData != null)
					cache.onSent(-1);
				break;
			default:
				ReportUtil.saveReport(context, report);
				if (cacheData != null)
					cache.onSendFailed(-1);
				break;
			}

		} catch (Exception e) {
			// Parse errors in the response also land here, so the report is saved before the error
			// is sent.
			ReportUtil.saveReport(context, report);
			// !!!内部发送数据错误！!!!
			reportException(e);
		} finally {
			// 标记上报完成，等待中的线程可以继续
			crashReported = true;
		}
	}
	
	/**
	 * 手动发送Exception信息
	 */
	public static void reportException(Exception e) {
		// Uses a fresh CrashSender and the constant report version, so it needs no context and can
		// be called statically; its own failures are only logged, never re-reported.
		try {
			JSONObject jobj = new JSONObject();
			// 封装异常堆栈
			jobj.put("et", CommonUtil.getStackTrace(e));
			int reportVersion = AppUtil.REPORT_VERSION;
			String message = jobj.toString();

			// 发送Exception
			new CrashSender().send(
					NetUtil.buildUrl("/cpi/crash"),
					message, "sdkcatch", reportVersion);
		} catch (Exception e1) {
			LogUtil.error("TesetinCrashHandler", "Exception: " + e1.toString());
		}
	}

	/**
	 * 使用同步方式手动发送Crash信息
	 */
	public void reportCrashSync(final int errorType, final String errorName,
			final String errorMessage) {
		if (context == null) {
			// Without a context nothing can be built or saved, so only an internal error report is
			// sent.
			reportException(new Exception("mContext is null"));
			return;
		}
		CommonUtil.updateTimestamp(null);
		// 每次都等待本次的上报线程
		crashReported = false;
		// 创建线程检查异常并发送
		final Thread thread = new CrashReportThread(this, errorType,
				errorName, errorMessage);
		thread.start();
		// 等待上报完成
		while (!crashReported) {
			// Polls every millisecond until CrashReportThread sets crashReported.
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				reportException(e);
			}
		}
		// 只有uncaughtException上报的崩溃才算已上报, 手动上报之后的崩溃照常上报
		crashReported = false;
	}

	/**
	 * 使用异步方式手动发生Crash信息
	 */
	public void reportCrashAsync(int errorType, String errorName,
			String errorMessage) {
		// Unlike the sync variant, this returns right away without waiting for the thread.
		if (context == null)
			return;
		if (infoReported) {
			LogUtil.error("TesetinCrashHandler", "Exception info is reported");
			return;
		}
		CommonUtil.updateTimestamp(null);
		// 创建线程检查异常并发送
		final Thread thread = new AsyncCrashReportThread(this, errorType, errorName,
				errorMessage);
		thread.start();
	}
	
	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A crash that arrives after one has been reported kills the process without reporting
		// again.
		if (crashReported) {
			LogUtil.error("TesetinCrashHandler", "Crash info is reported");
			Process.killProcess(Process.myPid());
		} else {
			// reportCrashSync resets the flag to false when it finishes, so it is set true again
			// before the previous handler runs; a following uncaught exception then takes the kill
			// branch.
			this.reportCrashSync(0, CommonUtil.getStackTrace(ex), "");
			crashReported = true;
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
