/*
 * Builds a message dialog from the extras of the launching intent: an optional message, an
 * optional title below it, one or two rows of image buttons and an optional tips line, added top
 * to bottom in that order. Each visible button stores its action name ("action1" to "action4") in
 * clickedAction and then calls finishOk. fillResult copies that name into the result intent under
 * "action", so the caller can tell which button closed the dialog.
 */
package com.wiyun.pay.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.wiyun.pay.dialog3.PayBaseDialog;
import com.wiyun.pay.res.DrawableLoader;

public class MessageDialogActivity extends PayBaseDialog {
	/**
	 * Action name of the button that closed the dialog; stays null when the dialog closes any
	 * other way, and then fillResult adds no "action" extra.
	 */
	String clickedAction;

	@Override
	protected void populateContent(LinearLayout layout) {
		Intent intent = this.activity.getIntent();
		String message = intent.getStringExtra("message");
		if (!TextUtils.isEmpty(message)) {
			TextView messageView = new TextView(this.activity);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messageParams.setMargins(dp(10), dp(10), dp(10), 0);
			messageParams.gravity = Gravity.LEFT;
			messageView.setTextColor(parseColor("#494949"));
			messageView.setTextSize(sp(18));
			messageView.setText(message);
			layout.addView(messageView, messageParams);
		}
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(this.activity);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.setMargins(dp(10), dp(10), dp(10), dp(10));
			titleParams.gravity = Gravity.LEFT;
			titleView.setTextColor(parseColor("#dc5a00"));
			titleView.setTextSize(sp(15));
			titleView.setText(title);
			layout.addView(titleView, titleParams);
		}
		// The first row is always built, even when the "primary" and "secondary" extras are empty,
		// and it holds exactly two buttons.
		LinearLayout firstRow = new LinearLayout(this.activity);
		firstRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		firstRowParams.setMargins(dp(10), 0, dp(10), 0);
		layout.addView(firstRow, firstRowParams);
		DrawableLoader loader = new DrawableLoader(getRealActivity());
		String primary = intent.getStringExtra("primary");
		// The left button gets 0 dp left and 5 dp right, and the right button the reverse, so the
		// two buttons sit 10 dp apart inside the row's 10 dp side margins.
		addButton(primary, "action1", loader, firstRow, 0, 5);
		String secondary = intent.getStringExtra("secondary");
		addButton(secondary, "action2", loader, firstRow, 5, 0);
		// The second row and the "four" extra are read only when a third label is present.
		final String third = intent.getStringExtra("third");
		if (!TextUtils.isEmpty(third)) {
			LinearLayout secondRow = new LinearLayout(this.activity);
			secondRow.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			secondRowParams.setMargins(dp(10), dp(10), dp(10), 0);
			layout.addView(secondRow, secondRowParams);
			addButton(third, "action3", loader, secondRow, 0, 5);
			String four = intent.getStringExtra("four");
			// without a fourth button an invisible one keeps the third at half width
			if (TextUtils.isEmpty(four))
				addButton(third, "action4", loader, secondRow, 5, 0, true);
			else
				addButton(four, "action4", loader, secondRow, 5, 0, false);
		}
		final String tips = intent.getStringExtra("tips");
		if (!TextUtils.isEmpty(tips)) {
			TextView tipsView = new TextView(this.activity);
			LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tipsParams.setMargins(dp(10), dp(10), dp(10), dp(10));
			tipsParams.gravity = Gravity.LEFT;
			tipsView.setTextColor(parseColor("#949494"));
			tipsView.setTextSize(sp(14));
			tipsView.setText(tips);
			layout.addView(tipsView, tipsParams);
		}
	}

	/**
	 * Shorthand for a visible, clickable button.
	 */
	private void addButton(String str, final String action, DrawableLoader loader, ViewGroup parent,
			int l, int r) {
		addButton(str, action, loader, parent, l, r, false);
	}

	private void addButton(String str, final String action, DrawableLoader loader, ViewGroup parent,
			int l, int r, boolean hide) {
		Button button = new Button(this.activity);
		// Zero width with weight 0.5 makes LinearLayout share the row's width by weight, so two
		// buttons with equal weights take half each.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(l), 0, dp(r), 0);
		params.weight = 0.5F;
		// The button shows no text; its label string is used only as the key for the drawable
		// built by the loader.
		button.setBackgroundDrawable(loader.loadDrawable(str));
		// The hidden placeholder gets no listener and is INVISIBLE rather than GONE, so it still
		// takes its share of the row.
		if (!hide)
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The action is recorded before finishOk so that fillResult finds it set when
					// it writes the result.
					MessageDialogActivity.this.clickedAction = action;
					MessageDialogActivity.this.finishOk();
				}
			});
		else
			button.setVisibility(View.INVISIBLE);
		parent.addView(button, params);
	}

	@Override
	protected void fillResult(Intent intent) {
		// Base result extras go in first, then "action" only if a button was pressed.
		super.fillResult(intent);
		if (this.clickedAction != null)
			intent.putExtra("action", this.clickedAction);
	}
}
