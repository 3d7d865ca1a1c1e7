/*
 * Makes the ok button send the request immediately through startRequest.
 */
package com.wiyun.pay.dialog3;

public class PayDialogBase extends DialogPage {

	@Override
	protected void showSending() {
		startRequest();
	}
}
