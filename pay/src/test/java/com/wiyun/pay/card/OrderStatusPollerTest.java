/*
 * Runs OrderStatusPoller in flows against the test server. One flow follows a card charge whose
 * order comes back done. Two others poll alone, one for an unknown order and one for an order with
 * no id that is still pending after its checks. A LoggingTask after the poller records whether the
 * flow went on.
 */
package com.wiyun.pay.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.core.PayTask;
import com.wiyun.pay.model.PayEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class OrderStatusPollerTest extends PayTest {
	/**
	 * The list is copy-on-write so that await can read it while another thread adds to it.
	 */
	private final List<PayTask> log = new CopyOnWriteArrayList<PayTask>();

	private PayFlowTask pollingFlow(int checks, String... pairs) {
		PayFlowTask flow = flow(pairs);
		// The poller's error text is read back from the flow param named by context_key,
		// pay_error.
		flow.addTask(new OrderStatusPoller(), params("url", serverUrl("/status?order_id={order_id}"),
				"check_count", String.valueOf(checks), "context_key", "pay_error"));
		flow.addTask(new LoggingTask(log, true), params());
		return flow;
	}

	@Test
	public void doneOrderOfACardChargeCompletes() throws Exception {
		server.setPaid(true);
		PayFlowTask flow = flow("card_list", "cmcc:10", "button_ok", "确定");
		flow.addTask(new SzfCardLauncher(), params("url", serverUrl("/charge?card=%s&pwd=%s")));
		flow.addTask(new OrderStatusPoller(), params("url", serverUrl("/status?order_id={order_id}"),
				"check_count", "2", "context_key", "pay_error"));
		flow.addTask(new LoggingTask(log, true), params());
		flow.start(new PayEvent());

		nextStarted(); // the poller's loading page, started last
		// The card page, which started before the loading page, is the second intent taken.
		Intent intent = nextStarted();
		// The input flag is added here so that the page charges the card itself.
		intent.putExtra("input", true);
		Activity activity = open(intent);
		List<EditText> fields = views(activity.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("1234567890");
		fields.get(1).setText("987654");
		withText(activity, "确定").performClick();

		await(() -> !log.isEmpty());
		// A done order leaves pay_error unset, and the flow reaches the logging task.
		assertEquals(null, flow.getParam("pay_error"));
	}

	@Test
	public void errorAndTimeoutStoreTheirTextAndFail() throws Exception {
		final PayFlowTask unknown = pollingFlow(1, "order_id", "X9");
		unknown.start(new PayEvent());
		await(() -> unknown.isPollingFinished());
		assertEquals("订单不存在", unknown.getParam("pay_error"));

		final PayFlowTask pending = pollingFlow(1);
		pending.start(new PayEvent());
		await(() -> pending.isPollingFinished());
		// With no order_id, the timeout text ends with an empty order number.
		assertEquals("操作超时，请联系客服电话.订单号:", pending.getParam("pay_error"));
		// Neither failed poll lets its flow reach the logging task.
		assertTrue(log.isEmpty());
	}
}
