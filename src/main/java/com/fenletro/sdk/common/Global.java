/*
 * Process-wide static values: the logged-in account, plus device identifiers filled in by
 * LwService.init.
 */
package com.fenletro.sdk.common;

public class Global {
	public static String userName; // 登录的账号, 注销时清空
	public static String mac;
	public static String deviceId;
}
