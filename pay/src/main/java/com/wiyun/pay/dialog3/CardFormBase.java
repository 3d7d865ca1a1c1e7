/*
 * Builds a radio list from the card_list extra, skips cards worth less than pay_price and checks
 * the first card shown, then lets the subclass add input views. On OK it finishes at once, or,
 * when withInput is set, goes through the page's sending step. The result carries the checked
 * card's carrier and value.
 */
package com.wiyun.pay.dialog3;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Lets the user choose a card of extra card_list, and with input, charge it.
 */
public abstract class CardFormBase extends DialogPage {
	protected boolean withInput;
	private RadioGroup cardGroup;

	@Override
	protected void addCustomContent(Intent intent, LinearLayout contentLayout) {
		float payPrice = intent.getFloatExtra("pay_price", 0);
		cardGroup = new RadioGroup(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(10), 0, dp(10), 0);
		contentLayout.addView(cardGroup, params);
		// Example: with pay_price 20, the list 'cmcc:10,unicom:30,telcom:50' shows unicom and
		// telcom, and unicom is checked.
		for (String item : intent.getStringExtra("card_list").split(",")) {
			// carrier:value
			String[] card = item.trim().split(":");
			if (Float.parseFloat(card[1]) < payPrice) {
				continue;
			}
			RadioButton button = new RadioButton(activity);
			button.setTextColor(parseColor("#494949"));
			button.setText(card[0] + " " + card[1] + "元");
			// The split pair is kept as the tag so that fillResult can read it back.
			button.setTag(card);
			cardGroup.addView(button);
			if (cardGroup.getChildCount() == 1) {
				cardGroup.check(button.getId());
			}
		}
		buildInputViews(intent, contentLayout);
	}

	protected abstract void buildInputViews(Intent intent, LinearLayout layout);

	@Override
	protected void showSending() {
		if (withInput) {
			submit();
		} else {
			finishOk();
		}
	}

	protected void submit() {
		super.showSending();
	}

	@Override
	protected void fillResult(Intent intent) {
		RadioButton checked = (RadioButton) cardGroup.findViewById(cardGroup.getCheckedRadioButtonId());
		// When every card is below the price, no button exists or is checked, and the result gets
		// no card extras.
		if (checked != null) {
			String[] card = (String[]) checked.getTag();
			intent.putExtra("card_value", card[1]);
			intent.putExtra("carrier_name", card[0]);
		}
	}
}
