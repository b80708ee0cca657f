/*
 * Callback that gets one Response per send, together with the action number it was sent with.
 */
package com.fenletro.sdk.net;

public interface IHttpListener {
	/** 在主线程回调; response.error 不为 null 时请求失败 */
	void onResult(int action, Response response);
}
