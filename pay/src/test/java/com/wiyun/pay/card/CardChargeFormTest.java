/*
 * Opens the card page that DialogIntents builds for 'SzfCardChooseActivity' and uses it as a user
 * would. It covers choosing a card with no input, a paid charge through the test server, and the
 * messages for blank fields and an unpaid card.
 */
package com.wiyun.pay.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.util.DialogIntents;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CardChargeFormTest extends PayTest {

	private Intent cardIntent(boolean input) {
		Intent intent = DialogIntents.create(RuntimeEnvironment.getApplication(), "SzfCardChooseActivity");
		intent.putExtra("btn.ok", "确定");
		// With pay_price 20 the 10 card is dropped, which leaves unicom 30, checked first, and
		// telcom 50.
		intent.putExtra("card_list", "cmcc:10,unicom:30,telcom:50");
		intent.putExtra("pay_price", 20f);
		intent.putExtra("url", serverUrl("/charge?card=%s&pwd=%s"));
		intent.putExtra("input", input);
		return intent;
	}

	private Activity charge(String number, String password) {
		Activity activity = open(cardIntent(true));
		List<EditText> fields = views(activity.getWindow().getDecorView(), EditText.class);
		// The first two EditTexts in layout order are the card number and then the password.
		fields.get(0).setText(number);
		fields.get(1).setText(password);
		// The OK button is found by the 'btn.ok' text that cardIntent sets.
		withText(activity, "确定").performClick();
		return activity;
	}

	@Test
	public void choiceReturnsCheckedCard() {
		Activity activity = open(cardIntent(false));
		List<RadioButton> cards = views(activity.getWindow().getDecorView(), RadioButton.class);
		assertEquals(2, cards.size());
		assertTrue(cards.get(0).isChecked());
		// Clicking the second radio checks telcom 50, which the result must carry.
		cards.get(1).performClick();
		withText(activity, "确定").performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("50", result.getStringExtra("card_value"));
		assertEquals("telcom", result.getStringExtra("carrier_name"));
	}

	@Test
	public void paidChargeReturnsOrder() throws Exception {
		server.setPaid(true);
		final Activity activity = charge("1234567890", "987654");

		// await drives the main looper until the page finishes.
		await(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// A paid charge returns the order as JSON in 'result', and unicom is the card checked by
		// default.
		assertTrue(new JSONObject(result.getStringExtra("result")).getString("order_id").length() > 0);
		assertEquals("unicom", result.getStringExtra("carrier_name"));
	}

	@Test
	public void blankFieldsAndUnpaidChargeShowTheirMessage() throws Exception {
		// A number of a single space and an empty password are each rejected with their own
		// message on the page.
		assertNotNull(withText(charge(" ", "987654"), "充值卡卡号不能为空"));
		assertNotNull(withText(charge("1234567890", ""), "充值卡密码不能为空"));

		final Activity activity = charge("1234567890", "987654");
		await(() -> withText(activity, "充值卡未支付") != null);
		// An unpaid charge shows its message and leaves the page open.
		assertTrue(!activity.isFinishing());
	}
}
