/*
 * Drives the CommonConfirmDialog activity, opened through DialogIntents with message, button
 * texts, url and ipdomain extras. Pressing ok sends a request to the url and finishes with
 * RESULT_OK when it succeeds. A failed request shows a network error, keeps the dialog open and
 * leaves ok usable, and cancel finishes with RESULT_CANCELED.
 */
package com.wiyun.pay.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.util.DialogIntents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfirmDialogTest extends PayTest {

	/**
	 * ipDomain goes into the ipdomain extra as given, so null puts a null extra.
	 */
	private Activity openConfirm(String ipDomain) {
		Intent intent = DialogIntents.create(RuntimeEnvironment.getApplication(), "CommonConfirmDialog");
		intent.putExtra("message", "购买正版解锁");
		intent.putExtra("btn.ok", "确定");
		intent.putExtra("btn.cancel", "取消");
		intent.putExtra("url", serverUrl("/pay"));
		intent.putExtra("ipdomain", ipDomain);
		return open(intent);
	}

	@Test
	public void paidRequestFinishesOk() throws Exception {
		server.setPaid(true);
		final Activity activity = openConfirm("127.0.0.");
		withText(activity, "确定").performClick();

		await(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void unpaidOrRefusedHostShowsErrorAndEnablesOk() throws Exception {
		// Two failing cases: no ipdomain while the server answers unpaid, and a paid server with
		// ipdomain 10., which the test name treats as a refused host.
		for (String ipDomain : new String[] { null, "10." }) {
			server.setPaid(ipDomain != null);
			final Activity activity = openConfirm(ipDomain);
			final TextView ok = withText(activity, "确定");
			ok.performClick();

			await(() -> withText(activity, "操作失败!请检测网络设置") != null);
			// ok must be enabled again after the failed attempt, so the user can retry.
			assertTrue(ok.isEnabled());
			assertTrue(!activity.isFinishing());
		}
	}

	@Test
	public void cancelFinishesCanceled() {
		Activity activity = openConfirm(null);
		withText(activity, "取消").performClick();

		// This is checked straight after the click, without await, so cancel must finish the
		// activity at once.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
