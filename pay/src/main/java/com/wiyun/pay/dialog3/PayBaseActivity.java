/*
 * Adds a determinate horizontal progress bar to DialogPage, placed between the error line and the
 * buttons and hidden until showProgress is first called, which any thread may do.
 */
package com.wiyun.pay.dialog3;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Field;

public class PayBaseActivity extends DialogPage {

	ProgressBar progressBar;
	
	@Override
	protected void addCustomContent(Intent intent, LinearLayout contentLayout) {
		progressBar = new ProgressBar(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				dp(20));
		params.setMargins(dp(10), 0, dp(10), 0);

		// clear the indeterminate-only flag so the bar can show determinate progress
		Field[] fields = progressBar.getClass().getDeclaredFields();
		// Either field name may be present in the platform's ProgressBar; only fields declared on
		// the bar's own runtime class are searched, the first match is cleared and set failures
		// are ignored.
		for (Field field : fields) {
			if (field.getName().equalsIgnoreCase("mOnlyIndeterminate")) {
				field.setAccessible(true);
				try {
					field.set(progressBar, false);
				} catch (Exception e) {
				}
				break;
			} else if (field.getName().equalsIgnoreCase("mIndeterminateOnly")) {
				field.setAccessible(true);
				try {
					field.set(progressBar, false);
				} catch (Exception e) {
				}
				break;
			}
		}
		
		progressBar.setIndeterminate(false);
		// Progress runs from 0 to 100; the initial 50 stays hidden because the bar is GONE until
		// showProgress.
		progressBar.setMax(100);
		progressBar.setProgressDrawable(activity.getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		progressBar
				.setIndeterminateDrawable(activity.getResources().getDrawable(
						android.R.drawable.progress_indeterminate_horizontal));
		progressBar.setMinimumHeight(dp(10));
		progressBar.setProgress(50);
		contentLayout.addView(progressBar, params);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Posts to the UI thread; each call makes the bar visible and sets its value.
	 */
	protected void showProgress(final int progress) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}
		});
	}
}
