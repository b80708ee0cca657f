/*
 * Process-wide key-value store created on first use; get and put lock the instance so threads see
 * each other's values. LwService.init fills it and LoginView reads app_id from it.
 */
package com.fenletro.sdk.service;

import java.util.HashMap;

public class Session {
	private static Session session;
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public synchronized Object get(String key) {
		return values.get(key);
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}
}
