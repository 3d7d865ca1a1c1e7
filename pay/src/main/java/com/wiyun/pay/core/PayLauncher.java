/*
 * Opens a dialog page and connects its OK result back to the flow. On finish, a launcher registers
 * itself in a static map under its callbackId and lets the flow continue. When the page returns
 * OK, deliverResult is called with the same id, removes the launcher and stores the page's
 * 'result' extra as the flow's order.
 */
package com.wiyun.pay.core;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A task that opens a dialog. The dialog's OK result comes back to it by callbackId.
 */
public abstract class PayLauncher extends PayTask {
	private static final Map<String, PayLauncher> launchers = new HashMap<String, PayLauncher>();

	protected String callbackId;

	/**
	 * Keeps this launcher for its dialog's result, then lets the flow go on.
	 */
	protected void finish() {
		synchronized (launchers) {
			launchers.put(callbackId, this);
		}
		complete();
	}

	/**
	 * Hands a dialog's OK result to the launcher that opened it.
	 */
	public static void deliverResult(String callbackId, Intent result) {
		PayLauncher launcher;
		synchronized (launchers) {
			// Removing the entry means each id delivers at most once, and an unknown or repeated
			// id is ignored.
			launcher = launchers.remove(callbackId);
		}
		if (launcher != null) {
			launcher.applyExtras(result);
		}
	}

	protected void applyExtras(Intent intent) {
		String result = intent.getStringExtra("result");
		if (!TextUtils.isEmpty(result)) {
			payFlow.setOrder(result);
		}
	}

	public String getMessage() {
		return getParam("message");
	}

	public String getTips() {
		return getParam("tips");
	}
}
