/*
 * Builds the Apache HTTP clients the SDK uses, with optional matching connect and read timeouts.
 */
package com.wiyun.common.utils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class NetworkUtilities {

	/**
	 * A client whose connection and socket timeouts are the given millis, or the defaults for 0.
	 */
	public static DefaultHttpClient createBetterHttpClient(int timeoutMillis) {
		DefaultHttpClient client = new DefaultHttpClient();
		// Zero or a negative value leaves the client's own timeout settings untouched.
		if (timeoutMillis > 0) {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutMillis);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutMillis);
		}
		return client;
	}
}
