/*
 * Result of one request: the raw reply text or the failure message, the error if any, and parsed
 * data set afterwards.
 */
package com.fenletro.sdk.net;

import com.lidroid.xutils.exception.HttpException;

public class Response {
	public final String result; // 服务器回复的正文
	public final HttpException error; // 请求失败的原因, 成功时为 null
	public Object data; // handleData 的结果

	public Response(String result, HttpException error) {
		this.result = result;
		this.error = error;
	}
}
