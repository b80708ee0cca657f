/*
 * Checks for a connected active network, and builds report URLs by appending a path to a fixed
 * host.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	private static final String HOST = "http://www.crashagent.example";

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives false rather than an exception.
		return info != null && info.isConnected();
	}

	public static String buildUrl(String path) {
		return HOST + path;
	}
}
