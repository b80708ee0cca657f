/*
 * Base for request senders: for each action number, subclasses supply the URL, an optional form
 * body and the parsing of a reply, and send runs the request asynchronously through HttpUtils. A
 * non-null body makes the request a POST with the pairs as form fields; otherwise it is a GET. On
 * success the raw text is wrapped in a Response and handleData fills its data. On failure the
 * Response carries the message and the error, with no data.
 */
package com.fenletro.sdk.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public abstract class HttpManager {
	private final HttpUtils httpUtils = new HttpUtils();

	protected abstract String getUrl(int action, Map<String, Object> sendData);

	/** 表单请求体 "key=value&key=value", 为 null 时用 GET */
	protected abstract String getBody(int action, Map<String, Object> sendData);

	protected abstract Object handleData(int action, Map<String, Object> sendData, Response response);

	public void send(int action, Map<String, Object> sendData, IHttpListener httpListener) {
		send(action, sendData, httpListener, null);
	}

	/** 结果先给 localhttpListener, 再给 httpListener, 都在主线程 */
	public void send(final int action, final Map<String, Object> sendData, final IHttpListener httpListener,
			final IHttpListener localhttpListener) {
		String body = getBody(action, sendData);
		RequestParams params = null;
		if (body != null) {
			params = new RequestParams();
			// Splits with limit 2 so that a value may contain '='; for "a=1&b=x=y&c" the fields
			// are a=1, b=x=y and c set to "".
			for (String pair : body.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.addBodyParameter(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		httpUtils.send(body == null ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST,
				getUrl(action, sendData), params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Response response = new Response(responseInfo.result, null);
						response.data = handleData(action, sendData, response);
						deliver(response);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						deliver(new Response(msg, error));
					}

					private void deliver(Response response) {
						if (localhttpListener != null) {
							localhttpListener.onResult(action, response);
						}
						if (httpListener != null) {
							httpListener.onResult(action, response);
						}
					}
				});
	}
}
