/*
 * Creates the page class named by the 'page' extra by reflection, gives it this activity and
 * forwards each lifecycle callback to it. A missing or bad class name fails creation with
 * IllegalArgumentException.
 */
package com.wiyun.pay.dialog3;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The one activity of the SDK: it shows the page that its intent names.
 */
public class PayDialogActivity extends Activity {
	private PayBaseDialog page;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			// The class needs a public no-arg constructor. DialogIntents.create puts its name in
			// the extra.
			page = (PayBaseDialog) Class.forName(getIntent().getStringExtra("page")).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		page.activity = this;
		page.onWrappedCreate(icicle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		page.onWrappedPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		page.onWrappedResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		page.onWrappedConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The page is torn down before the activity's own onDestroy runs.
		page.onWrappedDestroy();
		super.onDestroy();
	}
}
