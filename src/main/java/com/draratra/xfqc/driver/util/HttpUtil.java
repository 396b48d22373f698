/*
 * Sends a GET request to baseUrl through one static asynchronous client, so baseUrl has to be set
 * before get is called.
 */
package com.draratra.xfqc.driver.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
	/**
	 * Static and shared, so changing it redirects every later request.
	 */
	public static String baseUrl;
	public static void get(ResponseHandlerInterface responseHandler) {
		client.get(baseUrl, null, responseHandler);
	}
}
