/*
 * Base for the pages that PayDialogActivity shows. The activity sets the activity field and then
 * calls onWrappedCreate, which puts a rounded white container in a centred root for the subclass
 * to fill. The other lifecycle hooks do nothing unless a subclass overrides them. finishOk fills
 * the result, sets RESULT_OK and passes the result to the waiting launcher by the intent's
 * 'callback' extra. cancel only finishes with RESULT_CANCELED.
 */
package com.wiyun.pay.dialog3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wiyun.pay.core.PayLauncher;

/**
 * A page of the SDK, shown by PayDialogActivity, which hands on its lifecycle.
 */
public abstract class PayBaseDialog {
	protected Activity activity;

	public Activity getRealActivity() {
		return activity;
	}

	public void onWrappedCreate(Bundle icicle) {
		LinearLayout root = new LinearLayout(activity);
		root.setGravity(Gravity.CENTER);
		populateContent(createContainer(root));
		activity.setContentView(root);
	}

	protected LinearLayout createContainer(ViewGroup parent) {
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		float f = dp(8);
		// The array holds eight radii, an x and a y for each corner, all 8dp. With no inset the
		// shape is filled solid.
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[] { f, f, f, f, f, f, f, f }, null, null));
		sd.getPaint().setColor(Color.WHITE);
		l.setBackgroundDrawable(sd);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(20), 0, dp(20), 0);
		parent.addView(l, lp);
		return l;
	}

	protected abstract void populateContent(LinearLayout parent);

	public void onWrappedPause() {
	}

	public void onWrappedResume() {
	}

	public void onWrappedConfigurationChanged(Configuration newConfig) {
	}

	public void onWrappedDestroy() {
	}

	/**
	 * Finishes with RESULT_OK and hands the result to the launcher that opened this page.
	 */
	protected void finishOk() {
		// The work is posted to the UI thread, so finishOk can be called from a background sending
		// step.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent result = new Intent();
				fillResult(result);
				activity.setResult(Activity.RESULT_OK, result);
				// The launcher receives the same Intent that the activity returns as its result.
				PayLauncher.deliverResult(activity.getIntent().getStringExtra("callback"), result);
				activity.finish();
			}
		});
	}

	protected void cancel() {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	protected void fillResult(Intent intent) {
	}

	protected int dp(int dip) {
		// Rounds to the nearest pixel: at density 1.5, dp(10) is 15 + 0.5, cast to 15, and dp(3)
		// is 4.5 + 0.5, cast to 5.
		return (int) (dip * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A text size for setTextSize, which takes scaled pixels.
	 */
	protected float sp(int size) {
		return size;
	}

	protected int parseColor(String color) {
		return Color.parseColor(color);
	}
}
