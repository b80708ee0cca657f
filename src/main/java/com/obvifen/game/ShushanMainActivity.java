/*
 * Launch activity that creates the PlatformSdk and installs the crash handler for uncaught
 * exceptions. It forwards resume, pause and activity results to the SDK. Tasks handed to
 * runOnGLThread run one after another on a single background thread.
 */
package com.obvifen.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.platform.PlatformSdk;
import com.testin.agent.crash.CrashHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 游戏的启动界面: 初始化平台 SDK 和崩溃上报 */
public class ShushanMainActivity extends Activity {
	private PlatformSdk platformSdk;
	// 游戏的 GL 线程不在本工程里, 交给它的任务在这一个线程上依次执行
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "GLThread");
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platformSdk = new PlatformSdk(this);
		// Replaces the default handler for every thread in the process, so uncaught exceptions on
		// any thread reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
	}

	/** 游戏的原生部分经由它调用平台 SDK */
	public PlatformSdk getPlatformSdk() {
		return platformSdk;
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		platformSdk._QdonResume();
	}

	@Override
	protected void onPause() {
		// The SDK is paused before the activity itself, mirroring onResume, where it resumes
		// after.
		platformSdk._QdonPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platformSdk._QdonActivityResult(requestCode, resultCode, data);
	}
}
