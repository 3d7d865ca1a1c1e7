/*
 * Checks that SzfCardLauncher passes item_price and card_list to the card page, and that the card
 * chosen there comes back as the card_price, card_type and card_name flow params.
 */
package com.wiyun.pay.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.model.PayEvent;

import org.junit.Test;

public class SzfCardLauncherTest extends PayTest {

	@Test
	public void chosenCardComesBackIntoFlowParams() {
		PayFlowTask flow = flow("item_price", "20", "card_list", "cmcc:10,unicom:30", "button_ok", "确定");
		flow.addTask(new SzfCardLauncher(), params());
		flow.start(new PayEvent());
		Intent intent = nextStarted();
		assertEquals(20f, intent.getFloatExtra("pay_price", 0), 0);
		assertEquals("cmcc:10,unicom:30", intent.getStringExtra("card_list"));

		Activity activity = open(intent);
		// No radio is clicked, so the first card worth at least 20, unicom 30, is the one chosen.
		withText(activity, "确定").performClick();
		assertEquals("30", flow.getParam("card_price"));
		assertEquals("unicom", flow.getParam("card_type"));
		assertEquals("中国联通", flow.getParam("card_name"));

		PayFlowTask unpriced = flow("item_price", "二十", "card_list", "cmcc:10");
		unpriced.addTask(new SzfCardLauncher(), params());
		unpriced.start(new PayEvent());
		// A price that does not parse as a number leaves pay_price out of the intent.
		assertFalse(nextStarted().hasExtra("pay_price"));
	}
}
