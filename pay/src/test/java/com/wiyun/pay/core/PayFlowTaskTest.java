/*
 * Checks the flow's order of steps with three LoggingTasks that end inside their own launch.
 */
package com.wiyun.pay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.model.PayEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PayFlowTaskTest extends PayTest {

	@Test
	public void tasksRunInOrderUntilOneFails() {
		List<PayTask> log = new ArrayList<PayTask>();
		PayTask first = new LoggingTask(log, true);
		PayTask failing = new LoggingTask(log, false);
		PayTask last = new LoggingTask(log, true);
		PayFlowTask flow = flow();
		flow.addTask(first, params());
		flow.addTask(failing, params());
		flow.addTask(last, params());
		flow.start(new PayEvent());

		// The failing second task ends the flow, so the third is never launched and the log holds
		// two entries.
		assertEquals(2, log.size());
		assertSame(first, log.get(0));
		assertSame(failing, log.get(1));
	}
}
