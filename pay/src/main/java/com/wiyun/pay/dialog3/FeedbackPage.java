/*
 * Builds a customer-service panel: a framed picture area with a tappable phone image that opens
 * the dialer, and a feedback image that opens an input dialog. The dialog's send button checks the
 * phone and content fields. When both are filled, it starts sendFeedback on a worker thread,
 * closes the dialog and finishes the activity. setShowing changes the dialog's internal shown flag
 * through reflection, so the dialog's own dismiss after a button click is suppressed while input
 * is missing. The outcome of the send is reported only through toasts.
 */
package com.wiyun.pay.dialog3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.common.WiCommon;
import com.wiyun.common.utils.NetworkUtilities;
import com.wiyun.pay.res.DrawableLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FeedbackPage extends PayBaseDialog {

	/**
	 * Adds a plain vertical layout that wraps its content; populateContent gives it a background
	 * later.
	 */
	@Override
	protected LinearLayout createContainer(ViewGroup parent) {
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parent.addView(l, lp);
		return l;
	}

	@Override
	protected void populateContent(LinearLayout parent) {
		DrawableLoader loader = new DrawableLoader(getRealActivity());
		
		// The yellow rectangle only shows as a 4dp border, because the white inner layout cl is
		// added with 4dp margins on every side.
		Shape shape = new RectShape();
		ShapeDrawable sd = new ShapeDrawable(shape);
		sd.getPaint().setColor(loader
				.parseColor("#e8cc50"));
		parent.setBackgroundDrawable(sd);

		LinearLayout cl = new LinearLayout(getRealActivity());
		cl.setOrientation(LinearLayout.VERTICAL);
		cl.setBackgroundColor(Color.WHITE);
		LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		clp.topMargin = dp(4);
		clp.leftMargin = dp(4);
		clp.rightMargin = dp(4);
		clp.bottomMargin = dp(4);
		parent.addView(cl, clp);

		FrameLayout topLayout = new FrameLayout(getRealActivity());
		// Sizes go through scale, which divides by 1.5 before dp: 382 becomes dp(254) and 499
		// becomes dp(332).
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
				scale(382), scale(499));
		tlp.topMargin = dp(10);
		tlp.bottomMargin = dp(5);
		cl.addView(topLayout, tlp);

		Drawable textDrawable = loader
				.loadDrawable("kf_text");
		ImageView textImage = new ImageView(getRealActivity());
		textImage.setImageDrawable(textDrawable);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		topLayout.addView(textImage, textParams);

		Drawable phoneDrawable = loader
				.loadDrawable("kf_phone");
		ImageView phoneImage = new ImageView(getRealActivity());
		phoneImage.setImageDrawable(phoneDrawable);
		FrameLayout.LayoutParams phoneParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The phone image sits at the top right over the centered text image, moved down by
		// scale(90).
		phoneParams.gravity = Gravity.RIGHT | Gravity.TOP;
		phoneParams.topMargin = scale(90);
		phoneParams.rightMargin = scale(5);
		topLayout.addView(phoneImage, phoneParams);
		phoneImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://4005550100"));
				getRealActivity().startActivity(intent);
			}
		});

		Drawable feedbackDrawable = loader
				.loadDrawable("kf_feedback");
		ImageView feedbackImage = new ImageView(getRealActivity());
		feedbackImage.setImageDrawable(feedbackDrawable);
		LinearLayout.LayoutParams feedbackParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		feedbackParams.gravity = Gravity.CENTER;
		feedbackParams.bottomMargin = dp(10);
		cl.addView(feedbackImage, feedbackParams);
		feedbackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's views are rebuilt on every click, so each opening starts with empty
				// fields.
				LinearLayout l = new LinearLayout(getRealActivity());
				l.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				LinearLayout title = new LinearLayout(getRealActivity());
				title.setOrientation(LinearLayout.HORIZONTAL);
				TextView textView = new TextView(getRealActivity());
				textView.setText("手机号:");
				textView.setTextSize(sp(18));
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tlp.gravity = Gravity.CENTER;
				title.addView(textView, tlp);
				
				final EditText phoneField = new EditText(getRealActivity());
				phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
				LinearLayout.LayoutParams phoneFieldParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,	LayoutParams.WRAP_CONTENT);
				phoneFieldParams.leftMargin = dp(5);
				phoneFieldParams.gravity = Gravity.CENTER;
				title.addView(phoneField, phoneFieldParams);

				LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tp.topMargin = dp(5);
				tp.leftMargin = dp(5);
				tp.rightMargin = dp(5);
				l.addView(title, tp);

				final EditText contentField = new EditText(getRealActivity());
				contentField.setHint("请输入反馈内容(140字)");
				contentField.setLines(5);
				// The LengthFilter limits the content to 140 characters, whether typed or pasted.
				InputFilter[] filters = { new InputFilter.LengthFilter(140) };
				contentField.setFilters(filters);
				contentField.setGravity(Gravity.LEFT | Gravity.TOP);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				contentParams.gravity = Gravity.CENTER;
				contentParams.topMargin = dp(5);
				contentParams.leftMargin = dp(5);
				contentParams.rightMargin = dp(5);
				l.addView(contentField, contentParams);

				AlertDialog.Builder b = new AlertDialog.Builder(getRealActivity());
				b.setTitle("问题反馈");
				b.setView(l);
				b.setPositiveButton("发送", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// keep the dialog open until the input is valid
						setShowing(dialog, false);
						
						String phone = phoneField.getText().toString();
						String content = contentField.getText().toString();
						// Phone is checked before content; either failure only shows a toast and
						// leaves the flag false, so the dialog stays open for correction.
						if (TextUtils.isEmpty(phone)) {
							Toast.makeText(getRealActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(content)) {
							Toast.makeText(getRealActivity(), "请输入反馈的内容", Toast.LENGTH_SHORT).show();
						} else {
							// The flag must be restored before dismiss, or dismiss would leave the
							// dialog open; the activity is finished right away, without waiting
							// for the send to complete.
							sendFeedback(phone, content);
							setShowing(dialog, true);
							dialog.dismiss();
							getRealActivity().finish();
						}
					}
				});
				b.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores the flag, which an earlier send click with missing input may
						// have left false, so that this dismiss closes the dialog.
						setShowing(dialog, true);
						dialog.dismiss();
					}
				});
				b.create().show();
			}
		});
	}

	/**
	 * Sets the flag that dismiss checks: while it is false, dismiss leaves the dialog open.
	 */
	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			// Looks up mShowing on the direct superclass of the dialog's runtime class; if the
			// field is missing or cannot be set, the error is printed and the flag keeps its
			// value, so dismiss behaves as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a fixed 1.5 divisor and truncates before dp: scale(90) is dp(60) and scale(5) is dp(3).
	 */
	private int scale(int width) {
		return dp((int)(width / 1.5f));
	}

	@Override
	public void onWrappedConfigurationChanged(Configuration newConfig) {
		super.onWrappedConfigurationChanged(newConfig);
		// Requests portrait again after every configuration change passed through the wrapper.
		getRealActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	private void sendFeedback(final String mobile, final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DefaultHttpClient httpClient = NetworkUtilities.createBetterHttpClient(0);
				try {
					StringBuilder url = new StringBuilder("http://pay.example/cloud/feedback");
					Map<String, String> params = new HashMap<String,String>();
					params.put("mobile", mobile);
					params.put("content", content);
					WiCommon.appendCommonParams(params);

					// The first entry is written with appendFirstParam and every later one with
					// appendParam; HashMap iteration order is unspecified, so the order of
					// parameters in the URL can vary.
					boolean first = true;
					for (Entry<String, String> p : params.entrySet()) {
						if (first) {
							WiCommon.appendFirstParam(url,p.getKey(), p.getValue());
							first = false;
						} else {
							WiCommon.appendParam(url, p.getKey(), p.getValue());
						}
					}

					HttpGet httpGet = new HttpGet(url.toString());
					HttpResponse response = httpClient.execute(httpGet);
					// A non-200 status is turned into an exception so it shares the failure toast
					// with network errors.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception(response.getStatusLine().toString());
					getRealActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The toasts use WiCommon.getContext() rather than the activity, which
							// the send handler finishes right after starting this thread.
							Toast.makeText(WiCommon.getContext(), "您的问题已经发送给客服中心，请耐心等候", Toast.LENGTH_LONG).show();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					getRealActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(WiCommon.getContext(), "问题反馈发送失败，请检查下您的网络设置", Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					// Runs after either toast has been posted and releases the client's
					// connections.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
