/*
 * Thin wrapper that sends asynchronous POSTs through one shared AsyncHttpClient. Results arrive
 * through the handler that is passed in, not as a return value.
 */
package com.coder.tssf.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步http请求（上传文件用）
 */
public class HttpUtil {
	/**
	 * One static client is shared by every caller, so its settings apply to all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
