/*
 * Sends each unsent message once, as a GET on a new background thread. It puts app_key after '?'
 * or '&', appends token, channel, user_id, debug, sandbox and extra, and marks the message sent
 * only on HTTP 200. A failure is printed and leaves the message unsent, so a later start call
 * sends it again.
 */
package com.wiyun.common;

import android.content.Context;

import com.wiyun.common.utils.NetworkUtilities;
import com.wiyun.pay.model.CriticalMessage;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends messages that must reach the server, each as a GET, in the background.
 */
public class CriticalMessageController {

	public static void start(Context context, final List<CriticalMessage> messages) {
		new Thread() {
			public void run() {
				for (CriticalMessage message : messages) {
					if (message.isSent()) {
						continue;
					}
					// Each message gets a fresh client, with timeout 0 so the client's defaults
					// hold. It is shut down in finally on every path.
					DefaultHttpClient httpClient = NetworkUtilities.createBetterHttpClient(0);
					try {
						StringBuilder url = new StringBuilder(message.getUrl());
						if (url.indexOf("?") < 0) {
							WiCommon.appendFirstParam(url, "app_key", message.getAppKey());
						} else {
							WiCommon.appendParam(url, "app_key", message.getAppKey());
						}
						WiCommon.appendParam(url, "token", message.getToken());
						WiCommon.appendParam(url, "channel", message.getChannel());
						WiCommon.appendParam(url, "user_id", message.getUserId());
						WiCommon.appendParam(url, "debug", String.valueOf(message.isDebug()));
						WiCommon.appendParam(url, "sandbox", String.valueOf(message.isSandbox()));
						WiCommon.appendParam(url, "extra", message.getExtra());
						if (httpClient.execute(new HttpGet(url.toString())).getStatusLine()
								.getStatusCode() == HttpStatus.SC_OK) {
							message.setSent(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		}.start();
	}
}
