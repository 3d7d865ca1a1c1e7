/*
 * showHint on a flow starts an activity whose page extra names LoadingPage and which shows the
 * hint text. Later hints replace the text in the open page, and starting this flow, which has no
 * tasks, closes it.
 */
package com.wiyun.pay.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.model.PayEvent;

import org.junit.Test;

public class LoadingPageTest extends PayTest {

	@Test
	public void hintsOpenAndUpdateItAndFlowEndCloses() {
		PayFlowTask flow = flow();
		flow.showHint("正在等待支付确认");
		Intent intent = nextStarted();
		assertEquals(LoadingPage.class.getName(), intent.getStringExtra("page"));
		Activity activity = open(intent);
		assertNotNull(withText(activity, "正在等待支付确认"));

		flow.showHint("正在查询订单");
		// idle() runs the queued update so that the new text can be found.
		idle();
		assertNotNull(withText(activity, "正在查询订单"));

		flow.start(new PayEvent());
		idle();
		assertTrue(activity.isFinishing());
	}
}
