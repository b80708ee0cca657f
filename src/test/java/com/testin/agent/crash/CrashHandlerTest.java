/*
 * Tests CrashHandler against the stub server's crashUploads. A manual synchronous report and an
 * uncaught exception are uploaded at once, and the exception is still passed to the handler that
 * was in place before. A crash while offline is kept and sent with the next report, and
 * reportException sends one upload of its own. Before each test the singleton is cleared by
 * reflection and a recording handler is installed, so launching the game builds a fresh
 * CrashHandler over it.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONArray;
import com.obvifen.game.Harness;
import com.obvifen.game.ShushanMainActivity;
import com.testin.agent.data.ReportCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CrashHandlerTest extends Harness {
	private final List<Throwable> passedOn = new ArrayList<Throwable>();
	private ShushanMainActivity game;

	/** A fresh handler, registered by the game over one that records what it is handed. */
	@Before
	public void startGameOverARecordingHandler() throws Exception {
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Without clearing it, getInstance would keep an earlier test's handler, which passes
		// crashes on to that test's list, not this one's.
		instance.set(null, null);
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		game = launch();
	}

	private static String lastUpload() {
		return String.valueOf(server.crashUploads.get(server.crashUploads.size() - 1));
	}

	@Test
	public void manualReportThenUncaughtExceptionAreUploadedAndPassedOn() {
		int uploads = server.crashUploads.size();
		CrashHandler.getInstance(game).reportCrashSync(1, "manual", "sync");
		// The synchronous report has uploaded by the time it returns, so no await is needed.
		assertEquals(++uploads, server.crashUploads.size());
		IllegalStateException crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(uploads + 1, server.crashUploads.size());
		assertTrue(lastUpload().contains("java.lang.IllegalStateException: boom"));
		// The upload carries the stack trace, which includes this test method's frame.
		assertTrue(lastUpload().contains("CrashHandlerTest.manualReportThenUncaughtExceptionAreUploadedAndPassedOn"));
		assertSame(crash, passedOn.get(0));
	}

	@Test
	public void offlineCrashGoesWithTheNextReportAndOnlyOneAsyncReport() throws InterruptedException {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		int uploads = server.crashUploads.size();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error("offline"));
		// With no active network, nothing is uploaded, yet the crash must still be passed on once.
		assertEquals(uploads, server.crashUploads.size());
		assertEquals(1, passedOn.size());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		CrashHandler handler = CrashHandler.getInstance(game);
		handler.reportCrashAsync(1, "first", "caught");
		await(() -> server.crashUploads.size() == uploads + 1);
		JSONArray upload = (JSONArray) server.crashUploads.get(uploads);
		assertEquals("exception", upload.getJSONObject(0).getString("action"));
		assertEquals("first", upload.getJSONObject(0).getJSONObject("data").getString("name"));
		assertEquals("cache", upload.getJSONObject(1).getString("action"));
		// Reconnected, one async report sends a single array: the report first as "exception",
		// then the cached crash as "cache".
		assertTrue(upload.getJSONObject(1).getString("data").contains("java.lang.Error: offline"));
		// Sending the cached crash is expected to empty the cache.
		await(() -> new ReportCache(game).load() == null);
		await(() -> handler.infoReported);
		handler.reportCrashAsync(1, "second", "caught");
		// Nothing signals that no upload happened, so the test waits a fixed 300 ms. The count
		// must still be uploads + 1.
		Thread.sleep(300);
		assertEquals(uploads + 1, server.crashUploads.size());

		CrashHandler.reportException(new RuntimeException("inside"));
		assertEquals(uploads + 2, server.crashUploads.size());
		// reportException uploads before returning, as an object whose "et" begins with the
		// exception text. The request carries type=sdkcatch.
		assertTrue(lastUpload().startsWith("{\"et\":\"java.lang.RuntimeException: inside"));
		assertTrue(server.requests.get(server.requests.size() - 1).contains("type=sdkcatch"));
	}
}
