/*
 * Collects a prepaid card number and password, sends them to a charge URL on a background thread,
 * and hands the server's JSON reply back through the result intent. buildInputViews creates the
 * two fields only when the intent's "input" flag is true. submit validates both fields, disables
 * them, and sends the request; onPrepared enables them again. A 200 reply whose JSON has a
 * non-empty order_id is kept in result and finishOk is called, and fillResult later copies that
 * body into the intent under "result".
 */
package com.wiyun.pay.card;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wiyun.common.WiCommon;
import com.wiyun.common.utils.NetworkUtilities;
import com.wiyun.common.utils.Utilities;
import com.wiyun.pay.dialog3.CardFormBase;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CardChargeForm extends CardFormBase {
	
	/**
	 * Raw JSON body of a successful charge, passed on through fillResult.
	 */
	String result;
	/**
	 * Both fields are created only in buildInputViews when "input" is true, and stay null
	 * otherwise.
	 */
	EditText cardNumberField;
	EditText cardPasswordField;
	
	@Override
	protected void fillResult(Intent intent) {
		super.fillResult(intent);
		
		// result stays null until the background request sees an order_id, so before that no
		// "result" extra is added.
		if (!TextUtils.isEmpty(result)) {
            intent.putExtra("result", result);
        }
	}

    @Override
    protected void buildInputViews(Intent intent, LinearLayout layout) {
    	// The card fields exist only when "input" is true. submit and onPrepared use them
    	// directly.
    	withInput = intent.getBooleanExtra("input", false);

        if (withInput) {
        	cardNumberField = new EditText(activity);
        	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        	params1.setMargins(dp(10), 0, dp(10), 0);
        	cardNumberField.setTextColor(parseColor("#000000"));
        	cardNumberField.setTextSize(sp(16));
        	cardNumberField.setEms(10);
        	// The phone input class gives both fields a dial-pad style keyboard.
        	cardNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
        	cardNumberField.setHint("请输入充值卡号");
            layout.addView(cardNumberField, params1);
            
        	cardPasswordField = new EditText(activity);
        	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        	params2.setMargins(dp(10), 0, dp(10), 0);
        	cardPasswordField.setTextColor(parseColor("#000000"));
        	cardPasswordField.setTextSize(sp(16));
        	cardPasswordField.setEms(10);
        	cardPasswordField.setInputType(InputType.TYPE_CLASS_PHONE);
        	cardPasswordField.setHint("请输入充值卡密码");
            layout.addView(cardPasswordField, params2);
        }
    }

    private String readCardNumber() {
        // The value is trimmed, so input of only spaces counts as empty: the method shows a
        // message and returns null.
        String number = cardNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            showMessage("充值卡卡号不能为空");
            number = null;
        }
        return number;
    }
    
    private String readCardPassword() {
        String password = cardPasswordField.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showMessage("充值卡密码不能为空");
            password = null;
        }
        return password;
    }
    
    @Override
    protected void submit() {
    	// Both readers run before the null check, so when both fields are empty both messages are
    	// shown.
    	final String cardNumber = readCardNumber();
    	final String cardPassword = readCardPassword();
    	if (cardNumber == null || cardPassword == null) {
    		return;
    	}
    	
    	super.submit();
    	// The fields stay disabled until onPrepared runs.
    	cardNumberField.setEnabled(false);
    	cardPasswordField.setEnabled(false);
    	
    	new Thread() {
    		public void run() {
    			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    			DefaultHttpClient httpClient = null;
    			try {
    				httpClient = NetworkUtilities.createBetterHttpClient(0);
    				// getUrl supplies a format template: its first placeholder receives the card
    				// number and its second the password.
    				String url = String.format(getUrl(), cardNumber, cardPassword);
    				String method = getHttpMethod();
        			// A URI that isAllowedUri rejects throws the exception further down, and the
        			// generic catch shows that exception's message.
        			if (isAllowedUri(new URI(url))) {
        				HttpResponse httpResponse;
        				// Any method other than POST, in any letter case, is sent as GET with the
        				// common params appended to the full URL.
        				if (!method.equalsIgnoreCase("POST")) {
        					StringBuilder builder = new StringBuilder(url);
        					WiCommon.appendCommonParams(builder);
                			HttpGet request = new HttpGet(builder.toString());
                			httpResponse = httpClient.execute(request);
        				} else {
        					String params = "";
        					int pos = url.indexOf("?");
        					if (pos > 0) {
        						params = url.substring(pos + 1);
        						url = url.substring(0, pos);
        					}
        					StringBuilder builder = new StringBuilder(params);
        					WiCommon.appendCommonParams(builder);
        					HttpPost request = new HttpPost(url);
                			request.setHeader(HTTP.CONTENT_TYPE,
                					URLEncodedUtils.CONTENT_TYPE);
                			request.setEntity(new StringEntity(builder.toString(), "utf-8"));
                			httpResponse = httpClient.execute(request);
        				}
            			// A status other than 200 shows a message without throwing, so no catch
            			// block runs.
            			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            				String body = Utilities.getBodyAsString(httpResponse.getEntity());
            				// An empty 200 response fails the attempt, as a malformed one does.
            				if (TextUtils.isEmpty(body)) {
            					showError("操作失败!请检测网络设置");
            					return;
            				}
            				try {
            					JSONObject json = new JSONObject(body);
            					// A non-empty order_id marks success. Any other JSON shows the
            					// server's err_msg, which may itself be empty.
            					if (!TextUtils.isEmpty(json.optString("order_id"))) {
            						result = body;
                					finishOk();
            					} else {
            						showMessage(json.optString("err_msg"));
            					}
            				} catch (Exception e) {
            					// A body that is not valid JSON ends up here.
            					showError("操作失败!请检测网络设置");
            				}
            			} else {
            				showMessage("操作失败!请检测网络设置");
            			}
        			} else {
        				throw new Exception("网络请求失败");
        			}
    			} catch (URISyntaxException e) {
    				showMessage("操作失败!请检测网络设置");
    			} catch (ClientProtocolException e) {
    				showMessage("操作失败!请检测网络设置");
    			} catch (IOException e) {
    				showMessage("操作失败!请检测网络设置");
    			} catch (Exception e) {
    				showMessage(e.getMessage());
    			} finally {
    				// finally also runs after the early return on an empty body, so the connection
    				// manager is shut down on every path.
    				if (httpClient != null) {
    					httpClient.getConnectionManager().shutdown();
    				}
    			}
    		}
    	}.start();
    }

	@Override
	protected void onPrepared() {
		cardNumberField.setEnabled(true);
        cardPasswordField.setEnabled(true);
	}
}
