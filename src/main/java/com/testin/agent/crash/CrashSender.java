/*
 * Posts a JSON body to the URL, with type and version query parameters, and returns the reply
 * text.
 */
package com.testin.agent.crash;

import com.testin.agent.base.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CrashSender {
	/** POST body 到 url, 返回服务器回复的正文; 没有回复时为 "" */
	public String send(String url, String body, String type, int version) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?type=" + type + "&version=" + version)
					.openConnection();
			// The 15-second connect and read limits stop an unresponsive server from blocking the
			// caller indefinitely.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body must be fully written and the stream closed before getInputStream, which
			// completes the request and reads the reply.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			// Any network failure, including an error status from the server, is logged and yields
			// "".
			LogUtil.error("CrashSender", url + ": " + e);
			return "";
		}
	}
}
