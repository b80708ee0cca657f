/* Stand-in for xUtils' HttpException: the HTTP status, 0 where nothing answered. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	/**
	 * Only constructor here; xUtils' also has ones without a code.
	 */
	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
