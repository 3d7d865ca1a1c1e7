/*
 * Checks that StyleDialogLauncher starts a dialog activity whose dialog extra is chosen from the
 * flow's style param, and that it passes title, message, ok text and url on from the flow params.
 * With inline set to true it starts nothing and hands control on to the next task.
 */
package com.wiyun.pay.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.core.PayTask;
import com.wiyun.pay.model.PayEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StyleDialogLauncherTest extends PayTest {

	@Test
	public void opensTheStyleDialogWithFlowParams() {
		// Each row pairs a style value with the expected dialog name; a style other than direct or
		// mm, here other, falls to CommonConfirmDialog.
		String[][] styles = { { "direct", "DirectConfirmDialog" }, { "mm", "MMConfirmDialog" },
				{ "other", "CommonConfirmDialog" } };
		for (String[] style : styles) {
			PayFlowTask flow = flow("style", style[0], "title", "购买", "message", "正版解锁",
					"button_ok", "确定", "item", "0 3", "url", serverUrl("/pay?item={item}"));
			flow.addTask(new StyleDialogLauncher(), params());
			flow.start(new PayEvent());

			Intent intent = nextStarted();
			assertEquals(style[1], intent.getStringExtra("dialog"));
			assertEquals("购买", intent.getStringExtra("title"));
			assertEquals("正版解锁", intent.getStringExtra("message"));
			assertEquals("确定", intent.getStringExtra("btn.ok"));
			// The {item} placeholder in the url is filled from the item param, its space
			// form-encoded, so 0 3 becomes 0+3.
			assertEquals(serverUrl("/pay?item=0+3"), intent.getStringExtra("url"));
		}
	}

	@Test
	public void inlineModeCompletesWithoutDialog() {
		List<PayTask> log = new ArrayList<PayTask>();
		PayFlowTask flow = flow("style", "direct", "inline", "true");
		flow.addTask(new StyleDialogLauncher(), params());
		PayTask next = new LoggingTask(log, true);
		flow.addTask(next, params());
		flow.start(new PayEvent());

		// No activity may be started in inline mode.
		assertNull(nextStarted());
		// The first log entry being next shows the flow went on past the launcher without waiting
		// for a dialog.
		assertEquals(next, log.get(0));
	}
}
