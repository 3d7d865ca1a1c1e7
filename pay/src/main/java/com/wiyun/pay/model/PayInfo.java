/*
 * Holds the app key, token, channel, user id and the debug and sandbox flags, all set once in the
 * constructor with no setters. CriticalMessageController turns them into query params, and a flow
 * gives them to its tasks through getInfo.
 */
package com.wiyun.pay.model;

/**
 * Who pays: the app and user that a pay flow runs for.
 */
public class PayInfo {
	private String appKey;
	private String token;
	private String channel;
	private String userId;
	private boolean debug;
	private boolean sandbox;

	public PayInfo(String appKey, String token, String channel, String userId, boolean debug,
			boolean sandbox) {
		this.appKey = appKey;
		this.token = token;
		this.channel = channel;
		this.userId = userId;
		this.debug = debug;
		this.sandbox = sandbox;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getToken() {
		return token;
	}

	public String getChannel() {
		return channel;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isSandbox() {
		return sandbox;
	}
}
