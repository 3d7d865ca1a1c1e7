/*
 * Keeps the application context, app key and channel given to init, and builds query strings from
 * them. Every name and value goes through encode, so a null becomes an empty value. init must run
 * first, or getContext and the append methods see null.
 */
package com.wiyun.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Holds what the app gives the SDK at start and the common request params.
 */
public class WiCommon {
	private static Context context;
	private static String appKey;
	private static String channel;

	public static void init(Context ctx, String key, String channelName) {
		// Keeping the application context means the static field never holds an activity.
		context = ctx.getApplicationContext();
		appKey = key;
		channel = channelName;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Appends app_key and channel to a URL, or to a POST body when the builder holds no URL.
	 */
	public static void appendCommonParams(StringBuilder sb) {
		if (sb.length() == 0) {
			sb.append("app_key=").append(encode(appKey));
		} else if (sb.indexOf("?") < 0 && sb.indexOf("://") > 0) {
			appendFirstParam(sb, "app_key", appKey);
		} else {
			appendParam(sb, "app_key", appKey);
		}
		appendParam(sb, "channel", channel);
	}

	public static void appendCommonParams(Map<String, String> params) {
		params.put("app_key", appKey);
		params.put("channel", channel);
	}

	public static void appendFirstParam(StringBuilder sb, String name, String value) {
		sb.append('?').append(encode(name)).append('=').append(encode(value));
	}

	public static void appendParam(StringBuilder sb, String name, String value) {
		sb.append('&').append(encode(name)).append('=').append(encode(value));
	}

	/**
	 * URL-encodes a value in UTF-8; null is "".
	 */
	public static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
