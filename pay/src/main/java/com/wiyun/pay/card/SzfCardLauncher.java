/*
 * Opens the "SzfCardChooseActivity" dialog with the item price and card list added to its intent.
 * applyExtras copies the chosen card value and carrier from the returned intent into the pay flow.
 */
package com.wiyun.pay.card;

import android.content.Intent;
import android.text.TextUtils;

import com.wiyun.pay.dialog2.DialogLauncher;

public class SzfCardLauncher extends DialogLauncher {

	@Override
    protected void applyExtras(Intent intent) {
		super.applyExtras(intent);

		// A value is stored only when it is non-empty, so an earlier param is kept otherwise.
		String paidPrice = intent.getStringExtra("card_value");
        if (!TextUtils.isEmpty(paidPrice)) {
            payFlow.putParam("card_price", paidPrice);
        }
        String cardType = intent.getStringExtra("carrier_name");
        if (!TextUtils.isEmpty(cardType)) {
            payFlow.putParam("card_type", cardType);
            // Only the codes cmcc, unicom and telcom get a display card_name; any other code sets
            // only card_type.
            if (cardType.equals("cmcc")) {
                payFlow.putParam("card_name", "中国移动");
            } else if (cardType.equals("unicom")) {
                payFlow.putParam("card_name", "中国联通");
            } else if (cardType.equals("telcom")) {
                payFlow.putParam("card_name", "中国电信");
            }
        }
    }

    @Override
    protected String getDialogName() {
        return "SzfCardChooseActivity";
    }

    @Override
    protected void customizeIntent(Intent intent) {
        super.customizeIntent(intent);
        String priceStr = getParam("item_price");
        // If item_price is missing or not a number, the parse throws and pay_price is simply left
        // out of the intent.
        try {
            float price = Float.parseFloat(priceStr);
            intent.putExtra("pay_price", price);
        } catch (Throwable e) {
            // Ignore
        }
        intent.putExtra("card_list", getParam("card_list"));
    }
}
