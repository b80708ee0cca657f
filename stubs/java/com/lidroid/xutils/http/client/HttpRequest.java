/* Stand-in for xUtils' HttpRequest: its methods. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * xUtils also lists PUT, DELETE, HEAD and other methods; this stub has only GET and POST.
		 */
		GET, POST
	}
}
