/*
 * Checks that PollingDialogLauncher, run as a task of a PayFlowTask, sends one request to the
 * flow's send_url. It also checks that the launcher holds that request back while an
 * OrderStatusPoller added after it in the same flow is still polling.
 */
package com.wiyun.pay.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.card.OrderStatusPoller;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.model.PayEvent;

import org.junit.Test;

public class PollingDialogLauncherTest extends PayTest {

	@Test
	public void sendsTheMessage() throws Exception {
		PayFlowTask flow = flow("send_url", serverUrl("/send?order={order_id}"), "order_id", "A1",
				"extra_data", "level 3");
		flow.addTask(new PollingDialogLauncher(), params());
		flow.start(new PayEvent());

		await(() -> !server.received.isEmpty());
		// The {order_id} placeholder is filled from the flow's A1, and the app key, token,
		// channel, user and flags, which this flow never sets, are appended as further query
		// params; extra_data goes out as extra, with its space form-encoded as +.
		assertEquals("/send?order=A1&app_key=key1&token=t1&channel=ch1&user_id=u1&debug=false"
				+ "&sandbox=true&extra=level+3", server.received.get(0));
	}

	@Test
	public void sendsOnlyAfterThePollerHasEnded() throws Exception {
		// context_key names the flow param, pay_error, that the final assertion reads for the
		// outcome.
		final PayFlowTask flow = flow("send_url", serverUrl("/send"), "context_key", "pay_error");
		flow.addTask(new PollingDialogLauncher(), params());
		// pending twice, with one 10 s wait between
		flow.addTask(new OrderStatusPoller(), params("url", serverUrl("/status"), "check_count", "2"));
		flow.start(new PayEvent());

		// One second is well inside the poller's wait, so the poller is still running and the
		// launcher must not have sent anything yet.
		Thread.sleep(1000);
		assertTrue(server.received.isEmpty());
		assertFalse(flow.isPollingFinished());
		await(() -> !server.received.isEmpty());
		// Both checks stayed pending, so the poller gave up with the timeout text in pay_error,
		// and only then did the launcher send.
		assertTrue(flow.getParam("pay_error").startsWith("操作超时"));
	}
}
