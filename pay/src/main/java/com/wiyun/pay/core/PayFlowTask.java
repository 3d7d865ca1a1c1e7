/*
 * Runs PayTasks in the order they were added. start stores the event and launches the first task,
 * and each task reports through onTaskEnded, which launches the next one on success and ends the
 * flow on failure. Tasks share the flow params, and launchers store a dialog's JSON result as the
 * order, which resolveUrls and getOrderField read. The flow also owns the loading page: showHint
 * opens it once and updates it after that, and end cancels it by broadcast.
 */
package com.wiyun.pay.core;

import android.content.Context;
import android.content.Intent;

import com.wiyun.common.WiCommon;
import com.wiyun.pay.card.OrderStatusPoller;
import com.wiyun.pay.model.PayEvent;
import com.wiyun.pay.model.PayInfo;
import com.wiyun.pay.util.DialogIntents;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A pay flow: its tasks run one after another, and a failed task ends the flow.
 */
public class PayFlowTask {
	public static boolean timedOut;

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

	private final PayInfo info;
	private final Map<String, String> params;
	private final List<PayTask> tasks = new ArrayList<PayTask>();
	private PayEvent event;
	/**
	 * Index of the running task. It is -1 until start, so the first launchNext moves it to 0.
	 */
	private int current = -1;
	private volatile boolean loadingShown;
	private volatile boolean pollingFinished;
	private volatile String order;

	public PayFlowTask(PayInfo info, Map<String, String> params) {
		this.info = info;
		// The params are copied, so later puts by tasks leave the caller's map unchanged.
		this.params = new HashMap<String, String>(params);
	}

	public void addTask(PayTask task, Map<String, String> taskParams) {
		task.payFlow = this;
		task.params = taskParams;
		tasks.add(task);
	}

	public void start(PayEvent event) {
		this.event = event;
		launchNext();
	}

	private void launchNext() {
		PayTask next;
		// The lock covers only the index step, so a task's launch, which may call back into the
		// flow, runs without holding it.
		synchronized (this) {
			current++;
			// Past the last task the flow ends normally. A flow with no tasks ends as soon as it
			// starts.
			if (current >= tasks.size()) {
				end();
				return;
			}
			next = tasks.get(current);
		}
		next.launch(event);
	}

	void onTaskEnded(PayTask task, boolean succeeded) {
		// This is set before the next step, so isPollingFinished turns true whether the poller
		// succeeded or failed.
		if (task instanceof OrderStatusPoller) {
			pollingFinished = true;
		}
		if (succeeded) {
			launchNext();
		} else {
			end();
		}
	}

	private void end() {
		// The cancel goes out only when showHint has opened the loading page.
		if (loadingShown) {
			broadcast(new Intent("sba_act_cancel"));
		}
	}

	private void broadcast(Intent intent) {
		Context context = WiCommon.getContext();
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Opens the loading page on the first call; later calls change its text.
	 */
	public void showHint(String text) {
		Context context = WiCommon.getContext();
		if (!loadingShown) {
			loadingShown = true;
			Intent intent = DialogIntents.create(context, "LoadingPage");
			intent.putExtra("title", text);
			// The context is the application's, and starting an activity from it needs NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent("sba_act_update");
			intent.putExtra("loadingtext", text);
			broadcast(intent);
		}
	}

	public synchronized String getParam(String name) {
		return params.get(name);
	}

	public synchronized void putParam(String name, String value) {
		params.put(name, value);
	}

	public PayInfo getInfo() {
		return info;
	}

	void setOrder(String order) {
		this.order = order;
	}

	/**
	 * A field of the order that a dialog returned, or "" when there is none.
	 */
	public String getOrderField(String name) {
		try {
			return new JSONObject(order).optString(name);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Splits on '|' and fills each {name} with the flow param, else the order field, URL-encoded.
	 */
	public String[] resolveUrls(String urls) {
		// Limit -1 keeps trailing empty entries, so 'a|' gives two URLs and null gives one empty
		// URL.
		String[] result = (urls == null ? "" : urls).split("\\|", -1);
		for (int i = 0; i < result.length; i++) {
			Matcher m = PLACEHOLDER.matcher(result[i]);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// Flow params win over order fields, and a name found in neither becomes empty.
				// Example: with param order_id set to 'A 1', 'u?id={order_id}|v' gives 'u?id=A+1'
				// and 'v'.
				String value = getParam(m.group(1));
				if (value == null) {
					value = getOrderField(m.group(1));
				}
				// quoteReplacement keeps a '$' or '\' in the encoded value from being read as a
				// group reference.
				m.appendReplacement(sb, Matcher.quoteReplacement(WiCommon.encode(value)));
			}
			m.appendTail(sb);
			result[i] = sb.toString();
		}
		return result;
	}

	public int getSubscriberIndex() {
		String index = getParam("subscriber_index");
		// A param that is not a number throws NumberFormatException.
		return index == null ? 0 : Integer.parseInt(index);
	}

	public String getExtraData() {
		return getParam("extra_data");
	}

	public boolean isInlineMode() {
		return "true".equals(getParam("inline"));
	}

	public boolean isPolling() {
		for (PayTask task : tasks) {
			if (task instanceof OrderStatusPoller) {
				return true;
			}
		}
		return false;
	}

	public boolean isPollingFinished() {
		return pollingFinished;
	}
}
