/*
 * Stand-in for the xUtils HTTP client (com.lidroid.xutils), which no registry here serves: only the
 * members that the project calls. Each request runs on a thread of its own over HttpURLConnection,
 * and its callback comes on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
	private final int connTimeout;

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing and starts a new thread per call, whereas xUtils' send returns an
	 * HttpHandler for cancelling and uses a pool. onStart and onLoading are never called here.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ResponseInfo<String> info = new ResponseInfo<String>();
				HttpException failure = null;
				try {
					info.result = new String(fetch(method, url, params, connTimeout), StandardCharsets.UTF_8);
				} catch (HttpException e) {
					failure = e;
				}
				final HttpException error = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							callBack.onSuccess(info);
						} else {
							callBack.onFailure(error, error.getMessage());
						}
					}
				});
			}
		}).start();
	}

	/** The reply's body; a status from 300 up, or no answer (code 0), is an HttpException. */
	static byte[] fetch(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout)
			throws HttpException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(params.getBody().getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, code + " " + conn.getResponseMessage());
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new HttpException(0, e.toString());
		}
	}
}
