/* Stand-in for xUtils' ResponseInfo: the reply's body. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * xUtils' ResponseInfo also carries the status code, headers and more; this stub keeps only
	 * result.
	 */
	public T result;
}
