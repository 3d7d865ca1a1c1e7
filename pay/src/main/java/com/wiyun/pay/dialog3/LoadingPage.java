/*
 * Shows a translucent loading box with a spinner and a text that other components can change or
 * close by broadcast. populateContent keeps the container and the text view in fields.
 * onWrappedCreate registers one receiver for two actions: the update action replaces the text, and
 * the cancel action unregisters the receiver and finishes the activity. Pausing hides the box
 * after a short delay unless a resume comes first, and destroy unregisters the receiver if cancel
 * has not already done so.
 */
package com.wiyun.pay.dialog3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingPage extends PayBaseDialog {
	/**
	 * Null once unregistered; the cancel handler and onWrappedDestroy both check it, so the
	 * receiver is unregistered at most once.
	 */
	private BroadcastReceiver updateReceiver = null;
	private TextView messageView;
	private LinearLayout contentLayout = null;
	/**
	 * Set by pause and cleared by resume; the delayed hide reads it to decide whether to act.
	 */
	private boolean paused = false;

	@Override
	protected LinearLayout createContainer(ViewGroup parent) {
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		
		// Rounded corners of dp(8) with half-transparent black, alpha 128 of 255; if the shape
		// cannot be built, the same color is used as a square background.
		try {
			float f = dp(8);
			Shape shape = new RoundRectShape(new float[] { f, f, f, f, f, f, f, f }, null, null);
			ShapeDrawable sd = new ShapeDrawable(shape);
			sd.getPaint().setColor(Color.argb(128, 0, 0, 0));
			l.setBackgroundDrawable(sd);
		} catch (Throwable ignored) {
			l.setBackgroundColor(Color.argb(128, 0, 0, 0));
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parent.addView(l, lp);
		return l;
	}

	@Override
	protected void populateContent(LinearLayout parent) {
		contentLayout = parent;

		final Intent intent = activity.getIntent();
		// The title extra serves as the initial loading text.
		final String message = intent.getStringExtra("title");
		final ProgressBar pb = new ProgressBar(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(0), dp(10), dp(0), dp(10));
		params.gravity = Gravity.CENTER;
		pb.setIndeterminate(true);
		parent.addView(pb, params);

		LinearLayout top = new LinearLayout(activity);
		top.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(dp(0), dp(0), dp(0), dp(10));
		params2.gravity = Gravity.CENTER;
		parent.addView(top, params2);

		TextView messageTv = new TextView(activity);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(dp(10), 0, 0, 0);
		params3.gravity = Gravity.CENTER_HORIZONTAL;
		messageTv.setTextColor(parseColor("#FFFFFF"));
		messageTv.setTextSize(sp(16));
		messageTv.setText(message);
		top.addView(messageTv, params3);

		this.messageView = messageTv;
	}

	@Override
	public void onWrappedCreate(Bundle icicle) {
		super.onWrappedCreate(icicle);

		if (this.updateReceiver == null) {
			this.updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Broadcasts with no package set are ignored.
					if (intent.getPackage() == null)
						return;

					String action = intent.getAction();
					if (action.equals("sba_act_cancel")) {
						if (LoadingPage.this.updateReceiver != null) {
							getRealActivity().unregisterReceiver(
									LoadingPage.this.updateReceiver);
							LoadingPage.this.updateReceiver = null;
						}
						LoadingPage.this.getRealActivity().finish();
					} else if (action.equals("sba_act_update")) {
						final Activity owner = getRealActivity();
						final String loadingText = intent
								.getStringExtra("loadingtext");
						owner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A missing or empty loadingtext clears the text rather than
								// keeping the previous one.
								if (!TextUtils.isEmpty(loadingText))
									messageView.setText(loadingText);
								else
									messageView.setText("");
							}
						});
					}
				}
			};
			IntentFilter filter = new IntentFilter("sba_act_cancel");
			filter.addAction("sba_act_update");
			filter.addCategory("c.w.pdlg");
			getRealActivity().registerReceiver(LoadingPage.this.updateReceiver,
					filter);
		}
	}

	@Override
	public void onWrappedPause() {
		super.onWrappedPause();
		paused = true;
		if (contentLayout != null) {
			// hide the content shortly after pausing, unless resumed by then
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits 500 ms, then hides the box on the UI thread only if no resume has
						// cleared paused in the meantime; a pause and resume within that window
						// leaves it visible.
						Thread.sleep(500);
					} catch (InterruptedException ignored) {
					}

					getRealActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (paused)
								contentLayout.setVisibility(View.INVISIBLE);
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onWrappedResume() {
		super.onWrappedResume();
		paused = false;
		if (contentLayout != null)
			contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWrappedDestroy() {
		super.onWrappedDestroy();
		if (updateReceiver != null) {
			getRealActivity().unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
	}
}
