/*
 * Maps dialog names to page classes. create builds an explicit PayDialogActivity intent with the
 * name in 'dialog' and the class name in 'page', and PayDialogActivity then instantiates that
 * class. Several names may share one class, as the three confirm dialogs do.
 */
package com.wiyun.pay.util;

import android.content.Context;
import android.content.Intent;

import com.wiyun.pay.card.CardChargeForm;
import com.wiyun.pay.dialog.MessageDialogActivity;
import com.wiyun.pay.dialog3.FeedbackPage;
import com.wiyun.pay.dialog3.LoadingPage;
import com.wiyun.pay.dialog3.PayDialogActivity;
import com.wiyun.pay.dialog3.PayDialogBase;
import com.wiyun.pay.download.ApkInstallActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Intents that open a page, by its dialog name, in PayDialogActivity.
 */
public class DialogIntents {
	private static final Map<String, Class<?>> pages = new HashMap<String, Class<?>>();

	static {
		pages.put("CommonConfirmDialog", PayDialogBase.class);
		pages.put("DirectConfirmDialog", PayDialogBase.class);
		pages.put("MMConfirmDialog", PayDialogBase.class);
		pages.put("SzfCardChooseActivity", CardChargeForm.class);
		pages.put("MessageDialogActivity", MessageDialogActivity.class);
		pages.put("LoadingPage", LoadingPage.class);
		pages.put("FeedbackPage", FeedbackPage.class);
		pages.put("ApkInstallActivity", ApkInstallActivity.class);
	}

	public static Intent create(Context context, String name) {
		Intent intent = new Intent(context, PayDialogActivity.class);
		intent.putExtra("dialog", name);
		// An unknown name gets null from the map, so create throws NullPointerException.
		intent.putExtra("page", pages.get(name).getName());
		return intent;
	}
}
