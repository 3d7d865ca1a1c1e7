/*
 * Base of each pay-flow step. PayFlowTask.addTask sets payFlow and the task's own params before
 * launch, and the subclass reports its end through complete or fail.
 */
package com.wiyun.pay.core;

import com.wiyun.pay.model.PayEvent;
import com.wiyun.pay.model.PayInfo;

import java.util.Map;

/**
 * One step of a pay flow. It ends with complete(), which launches the next step, or fail().
 */
public abstract class PayTask {
	protected PayFlowTask payFlow;
	Map<String, String> params;

	public abstract void launch(PayEvent event);

	/**
	 * The task's own param, else the flow's.
	 */
	public String getParam(String name) {
		// The test is containsKey, so a task param mapped to null hides the flow's value.
		return params != null && params.containsKey(name) ? params.get(name) : payFlow.getParam(name);
	}

	public void complete() {
		payFlow.onTaskEnded(this, true);
	}

	public void fail() {
		payFlow.onTaskEnded(this, false);
	}

	public PayInfo getInfo() {
		return payFlow.getInfo();
	}
}
