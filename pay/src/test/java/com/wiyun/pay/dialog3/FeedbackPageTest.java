/*
 * Runs the FeedbackPage activity end to end. Every image on the page must have a drawable, the
 * second opens the dialer, and the third opens a feedback form in an AlertDialog. The form's ok
 * checks the mobile and content fields with toasts before sending them, and the page finishes
 * after a successful send. A PayServer bound to port 80 receives that request and is stopped in
 * finally, so the port is freed even when an assertion fails.
 */
package com.wiyun.pay.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.util.DialogIntents;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PayServer;

public class FeedbackPageTest extends PayTest {

	@Test
	public void dialsAndSendsFeedbackToTheServer() throws Exception {
		// pay.example is this machine, by the test hosts file
		final PayServer payExample = new PayServer(80, new File("."));
		try {
			Activity activity = open(DialogIntents.create(RuntimeEnvironment.getApplication(), "FeedbackPage"));
			// The images are indexed by their order in the view tree, so index 1 being dial and
			// index 2 being feedback depend on the page's layout order.
			List<ImageView> images = views(activity.getWindow().getDecorView(), ImageView.class);
			for (ImageView image : images) {
				assertNotNull(image.getDrawable());
			}
			images.get(1).performClick();
			Intent dial = nextStarted();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel://4005550100", dial.getDataString());

			// cancel closes the form, also after a send that the empty input kept open
			images.get(2).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Pressing ok with both fields empty shows the mobile-number prompt and keeps the form
			// open, so the mobile field is checked first.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(dialog.isShowing());

			images.get(2).performClick();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
			// Fields are taken by position in the dialog: index 0 is the mobile number and index 1
			// is the content.
			fields.get(0).setText("13800000000");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// With only the mobile filled, the content prompt appears next, so validation runs
			// mobile first and then content.
			assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
			fields.get(1).setText("无法支付");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(dialog.isShowing());

			// The dialog closes at once, but the success toast and the request come later, so the
			// test waits for the toast before reading what the server received.
			await(() -> "您的问题已经发送给客服中心，请耐心等候".equals(ShadowToast.getTextOfLatestToast()));
			String request = payExample.received.get(0);
			// PayServer records each entry as path, ?, query and body joined, so these checks pass
			// whether the fields arrive in the query or the body.
			assertTrue(request, request.startsWith("/cloud/feedback?"));
			assertTrue(request, request.contains("mobile=13800000000") && request.contains("content=无法支付")
					&& request.contains("app_key=key1"));
			assertTrue(activity.isFinishing());
		} finally {
			payExample.stop();
		}
	}
}
