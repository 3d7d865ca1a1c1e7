/*
 * Adds a target URL, a sent flag and an optional extra param to PayInfo. CriticalMessageController
 * sets the flag after a 200 response, and passing sent as true to the constructor makes the
 * controller skip the message.
 */
package com.wiyun.pay.model;

/**
 * A message to the server that is sent until it is answered with HTTP 200.
 */
public class CriticalMessage extends PayInfo {
	private String url;
	private boolean sent;
	private String extra;

	public CriticalMessage(String url, String appKey, String token, String channel, String userId,
			boolean sent, boolean debug, boolean sandbox) {
		super(appKey, token, channel, userId, debug, sandbox);
		this.url = url;
		this.sent = sent;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
