package com.wiyun.pay.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wiyun.pay.dialog3.PayBaseDialog;
import com.wiyun.pay.res.DrawableLoader;

public class MessageDialogActivity extends PayBaseDialog {
	String clickedAction;

	@Override
	protected void populateContent(LinearLayout layout) {
		Intent intent = this.activity.getIntent();
		String message = intent.getStringExtra("message");
		if (!TextUtils.isEmpty(message)) {
			TextView messageView = new TextView(this.activity);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-2, -2);
			messageParams.setMargins(dp(10), dp(10), dp(10), 0);
			messageParams.gravity = 3;
			((TextView) messageView).setTextColor(parseColor("#494949"));
			((TextView) messageView).setTextSize(sp(18));
			((TextView) messageView).setText(message);
			layout.addView((View) messageView, (ViewGroup.LayoutParams) messageParams);
		}
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(this.activity);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
			titleParams.setMargins(dp(10), dp(10), dp(10), dp(10));
			titleParams.gravity = 3;
			((TextView) titleView).setTextColor(parseColor("#dc5a00"));
			((TextView) titleView).setTextSize(sp(15));
			((TextView) titleView).setText(title);
			layout.addView((View) titleView, (ViewGroup.LayoutParams) titleParams);
		}
		LinearLayout firstRow = new LinearLayout(this.activity);
		((LinearLayout) firstRow).setOrientation(0);
		LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(-1, -2);
		firstRowParams.setMargins(dp(10), 0, dp(10), 0);
		layout.addView((View) firstRow, firstRowParams);
		DrawableLoader loader = new DrawableLoader(getRealActivity());
		String primary = intent.getStringExtra("primary");
		addButton(primary, "action1", loader, (ViewGroup) firstRow, 0, 5);
		String secondary = intent.getStringExtra("secondary");
		addButton(secondary, "action2", loader, (ViewGroup) firstRow, 5, 0);
		final String third = intent.getStringExtra("third");
		if (!TextUtils.isEmpty(third)) {
			LinearLayout secondRow = new LinearLayout(this.activity);
			((LinearLayout) secondRow).setOrientation(0);
			LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(-1, -2);
			secondRowParams.setMargins(dp(10), dp(10), dp(10), 0);
			layout.addView((View) secondRow, (ViewGroup.LayoutParams) secondRowParams);
			addButton(third, "action3", loader, (ViewGroup) secondRow, 0, 5);
			String four = intent.getStringExtra("four");
			// without a fourth button an invisible one keeps the third at half width
			if (TextUtils.isEmpty(four))
				addButton(third, "action4", loader, (ViewGroup) secondRow, 5, 0, true);
			else
				addButton(four, "action4", loader, (ViewGroup) secondRow, 5, 0, false);
		}
		final String tips = intent.getStringExtra("tips");
		if (!TextUtils.isEmpty(tips)) {
			TextView tipsView = new TextView(this.activity);
			LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(-2, -2);
			tipsParams.setMargins(dp(10), dp(10), dp(10), dp(10));
			tipsParams.gravity = 3;
			((TextView) tipsView).setTextColor(parseColor("#949494"));
			((TextView) tipsView).setTextSize(sp(14));
			((TextView) tipsView).setText(tips);
			layout.addView((View) tipsView, (ViewGroup.LayoutParams) tipsParams);
		}
	}

	private void addButton(String str, final String action, DrawableLoader loader, ViewGroup parent,
			int l, int r) {
		addButton(str, action, loader, parent, l, r, false);
	}

	private void addButton(String str, final String action, DrawableLoader loader, ViewGroup parent,
			int l, int r, boolean hide) {
		Button button = new Button(this.activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
		params.setMargins(dp(l), 0, dp(r), 0);
		params.weight = 0.5F;
		button.setBackgroundDrawable(loader.loadDrawable(str));
		if (!hide)
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					MessageDialogActivity.this.clickedAction = action;
					MessageDialogActivity.this.finishOk();
				}
			});
		else
			button.setVisibility(4);
		parent.addView(button, params);
	}

	@Override
	protected void fillResult(Intent intent) {
		super.fillResult(intent);
		if (this.clickedAction != null)
			intent.putExtra("action", this.clickedAction);
	}
}
