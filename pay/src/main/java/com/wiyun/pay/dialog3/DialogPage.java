/*
 * Builds a confirmation dialog from the launching Intent's extras and, when confirmed, can send
 * one HTTP request to the URL given there. populateContent reads the url, method and ipdomain
 * extras into fields. It then builds the title, the message, a hidden error line, a slot for
 * subclass content, the cancel/ok button row and optional tips. Clicking ok calls showSending,
 * while startRequest sends the request on a worker thread, checks the host with isAllowedUri and
 * reports back through finishOk or showError. okButton and errorView are only set in
 * populateContent, so the show and request methods must not run before it.
 */
package com.wiyun.pay.dialog3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wiyun.common.WiCommon;
import com.wiyun.common.utils.NetworkUtilities;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.URI;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class DialogPage extends PayBaseDialog {
	private String url;
	private String method;
	private String ipDomain;
	protected Button okButton;
	protected TextView errorView;

	/**
	 * Hook called after the error line is added and before the button row, so views added here
	 * appear between them; empty by default.
	 */
	protected void addCustomContent(Intent intent, LinearLayout contentLayout) {
	}

	@Override
	protected void populateContent(LinearLayout parent) {
		Intent intent = activity.getIntent();
		this.url = intent.getStringExtra("url");
		this.method = intent.getStringExtra("method");
		this.ipDomain = intent.getStringExtra("ipdomain");

		LinearLayout titleLayout = new LinearLayout(activity);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(dp(0), dp(10), dp(0), dp(10));
		params2.gravity = Gravity.CENTER;
		parent.addView(titleLayout, params2);

		// loadIconBytes returns null in this class, so the icon view is only added when a subclass
		// supplies bytes; a decode exception still adds the ImageView, just without a background.
		byte[] iconBytes = loadIconBytes();
		if (iconBytes != null) {
			ImageView ivIcon = new ImageView(activity);
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ivParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			Drawable d = null;
			try {
				Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(iconBytes));
				d = new BitmapDrawable(activity.getResources(), bm);
			} catch (Exception ignored) {
			}
			if (d != null) {
				ivIcon.setBackgroundDrawable(d);
			}
			titleLayout.addView(ivIcon, ivParams);
		}

		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView titleTv = new TextView(activity);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(dp(10), 0, 0, 0);
			tvParams.gravity = Gravity.RIGHT;
			titleTv.setTextColor(parseColor("#191919"));
			titleTv.setTextSize(sp(20));
			titleTv.setText(title);
			titleLayout.addView(titleTv, tvParams);
		}

		final String message = intent.getStringExtra("message");
		final TextView messageTv = new TextView(activity);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(dp(10), 0, dp(10), dp(10));
		params3.gravity = Gravity.LEFT;
		messageTv.setTextColor(parseColor("#494949"));
		messageTv.setTextSize(sp(15));
		messageTv.setText(message);
		parent.addView(messageTv, params3);

		errorView = new TextView(activity);
		LinearLayout.LayoutParams errorLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		errorLp.setMargins(dp(10), 0, dp(10), 0);
		errorLp.gravity = Gravity.LEFT;
		errorView.setTextColor(parseColor("#D46868"));
		errorView.setTextSize(sp(14));
		errorView.setVisibility(View.GONE);
		parent.addView(errorView, errorLp);

		addCustomContent(intent, parent);

		LinearLayout buttonsLayout = new LinearLayout(activity);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsLayoutParams.setMargins(dp(10), dp(5), dp(10), dp(10));
		parent.addView(buttonsLayout, buttonsLayoutParams);

		final String btnCancel = intent.getStringExtra("btn.cancel");
		final Button cancel = new Button(activity);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				0, dp(40));
		cancelParams.setMargins(0, 0, dp(5), 0);
		// Both buttons have zero width and weight 0.5, so they split the row evenly; when cancel
		// is GONE its weight is not counted and ok fills the row.
		cancelParams.weight = 0.5f;
		cancel.setTextColor(parseColor("#FFFFFF"));
		cancel.setTextSize(sp(18));
		cancel.setBackgroundDrawable(createRoundedDrawable("#CCCCCC"));
		cancel.setText(btnCancel);
		buttonsLayout.addView(cancel, cancelParams);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		if (TextUtils.isEmpty(btnCancel))
			cancel.setVisibility(View.GONE);

		Button ok = new Button(activity);
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(0,
				dp(40));
		okParams.setMargins(dp(5), 0, 0, 0);
		okParams.weight = 0.5f;
		ok.setTextColor(parseColor("#FFFFFF"));
		ok.setTextSize(sp(18));
		// A StateListDrawable uses the first state set that matches, so the enabled orange entry
		// must come before the empty set, which matches every state; a disabled button therefore
		// falls through to gray.
		StateListDrawable okBackground = new StateListDrawable();
		okBackground.addState(new int[] { android.R.attr.state_enabled },
				createRoundedDrawable("#FA9C00"));
		okBackground.addState(new int[] {}, createRoundedDrawable("#CCCCCC"));
		ok.setBackgroundDrawable(okBackground);
		ok.setText(intent.getStringExtra("btn.ok"));
		buttonsLayout.addView(ok, okParams);
		// In this class showSending only disables ok and shows a sending text; a subclass must
		// override it, as PayDialogBase does, for the request to start.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSending();
			}
		});
		okButton = ok;

		String tips = intent.getStringExtra("tips");
		if (!TextUtils.isEmpty(tips)) {
			TextView tipsTv = new TextView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(dp(10), 0, dp(10), dp(10));
			params.gravity = Gravity.LEFT;
			tipsTv.setTextColor(parseColor("#949494"));
			tipsTv.setTextSize(sp(14));
			tipsTv.setText(tips);
			parent.addView(tipsTv, params);
		}
	}

	protected boolean isAllowedUri(URI uri) {
		String hostAddress;

		if (TextUtils.isEmpty(this.ipDomain)) {
			return true;
		}

		try {
			InetAddress addr = InetAddress.getByName(uri.getHost());
			hostAddress = addr != null ? addr.getHostAddress() : null;
			return hostAddress.startsWith(this.ipDomain);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the request of this page in the background; HTTP 200 finishes it with RESULT_OK.
	 */
	protected void startRequest() {
		// Disabled before the thread starts so that a second click cannot start a parallel
		// request; showError enables it again.
		okButton.setEnabled(false);
		new Thread() {
			public void run() {
				DefaultHttpClient httpClient = NetworkUtilities.createBetterHttpClient(0);
				try {
					String url = getUrl();
					if (isAllowedUri(new URI(url))) {
						HttpUriRequest request;
						// Any method other than POST, including the GET default from
						// getHttpMethod, sends the whole URL plus the common parameters as a GET.
						if (!getHttpMethod().equals("POST")) {
							StringBuilder builder = new StringBuilder(url);
							WiCommon.appendCommonParams(builder);
							request = new HttpGet(builder.toString());
						} else {
							int pos = url.indexOf("?");
							StringBuilder builder = new StringBuilder(pos > 0 ? url.substring(pos + 1) : "");
							WiCommon.appendCommonParams(builder);
							HttpPost post = new HttpPost(pos > 0 ? url.substring(0, pos) : url);
							post.setHeader(HTTP.CONTENT_TYPE, URLEncodedUtils.CONTENT_TYPE);
							post.setEntity(new StringEntity(builder.toString(), "utf-8"));
							request = post;
						}
						// Only status 200 finishes the page; a disallowed URI, any other status or
						// an exception falls through to showError after the finally block has shut
						// the client's connections down.
						if (httpClient.execute(request).getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							finishOk();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				showError("操作失败!请检测网络设置");
			}
		}.start();
	}

	/**
	 * Rounds all four corners by dp(4), since the eight radii are an x and a y value per corner;
	 * if building the shape throws anything, a plain ColorDrawable of the same color is returned
	 * instead.
	 */
	protected Drawable createRoundedDrawable(final String color) {
		Drawable db = null;

		try {
			float f = dp(4);
			Shape shape = new RoundRectShape(new float[] { f, f, f, f, f, f, f, f }, null, null);
			ShapeDrawable sd = new ShapeDrawable(shape);
			db = sd;
			sd.getPaint().setColor(parseColor(color));
		} catch (Throwable ignored) {
			db = new ColorDrawable(parseColor(color));
		}

		return db;
	}

	/**
	 * Posts to the UI thread so the request thread can call it; it enables ok again for a retry,
	 * shows the text and then calls the onPrepared hook.
	 */
	protected void showError(final String error) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				okButton.setEnabled(true);
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(error);
				onPrepared();
			}
		});
	}

	/**
	 * Unlike showError, this leaves the ok button's enabled state alone and calls no hook.
	 */
	protected void showMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(message);
			}
		});
	}

	protected void showSending() {
		okButton.setEnabled(false);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText("正在发送请求...");
	}

	protected void onPrepared() {
	}

	protected byte[] loadIconBytes() {
		return null;
	}

	protected String getUrl() {
		return url;
	}

	/**
	 * A null or empty method means GET; any other value is upper-cased, so "post" becomes "POST"
	 * and matches the check in startRequest.
	 */
	protected String getHttpMethod() {
		return TextUtils.isEmpty(method) ? "GET" : method.toUpperCase();
	}
}
