/*
 * loginResult logs the code, the calling thread's name and the values, then stores them in
 * volatile fields. keyValues is written last, so a reader that sees it change also sees the
 * matching code.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Arrays;

/** 把平台的登录结果交给游戏的原生部分; 原生部分不在本工程里, 它从这里读最后一次结果 */
public class PlatformHelper {
	public static volatile int loginCode;
	public static volatile String[] loginKeyValues;

	public static void loginResult(int code, String userId, String userName, String sessionId, String[] keyValues) {
		Log.i("PlatformHelper", "loginResult " + code + " on " + Thread.currentThread().getName() + ": "
				+ Arrays.toString(keyValues));
		loginCode = code;
		loginKeyValues = keyValues;
	}
}
