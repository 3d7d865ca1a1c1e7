/*
 * Opens the message page with three button actions and checks which action a clicked button
 * returns.
 */
package com.wiyun.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.util.DialogIntents;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageDialogTest extends PayTest {

	@Test
	public void clickedButtonReturnsItsAction() {
		Intent intent = DialogIntents.create(RuntimeEnvironment.getApplication(), "MessageDialogActivity");
		intent.putExtra("message", "购买失败");
		intent.putExtra("primary", "kf_phone");
		intent.putExtra("secondary", "kf_feedback");
		intent.putExtra("third", "kf_phone");
		Activity activity = open(intent);
		List<Button> buttons = views(activity.getWindow().getDecorView(), Button.class);

		// Four buttons are laid out though three actions are given, and the fourth is hidden but
		// still takes up its space.
		assertEquals(4, buttons.size());
		assertEquals(View.INVISIBLE, buttons.get(3).getVisibility());
		buttons.get(1).performClick();
		// idle runs any main-looper work the click posted before the result is read.
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The second button reports action2, not the value given as secondary.
		assertEquals("action2", shadowOf(activity).getResultIntent().getStringExtra("action"));
	}
}
