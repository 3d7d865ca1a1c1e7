/*
 * Polls an order-status URL on a background thread until the server reports "done" or "error" or
 * the allowed number of checks runs out. It then calls complete on "done" and fail otherwise. The
 * number of checks comes from the "check_count" param, and "context_key" names the flow param that
 * receives the failure message. Each failure path stores that message with putParam before it
 * leaves the loop.
 */
package com.wiyun.pay.card;

import android.os.Looper;

import com.wiyun.common.WiCommon;
import com.wiyun.common.utils.NetworkUtilities;
import com.wiyun.common.utils.Utilities;
import com.wiyun.pay.core.PayTask;
import com.wiyun.pay.model.PayEvent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class OrderStatusPoller extends PayTask {

	@Override
	public void launch(final PayEvent event) {
		payFlow.showHint("正在等待支付确认");
		
		new Thread() {
			
			public void run() {
				boolean succeeded = false;
	            
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	            Looper.prepare();
				
	            String contextKey = getParam("context_key");
	            // For example, a check_count of 3 allows up to three requests, and the timeout
	            // message is written only on the third if the status is still pending. A count of
	            // 0 sends no request and calls fail without storing any message.
	            int times = Integer.parseInt(getParam("check_count"));
	            for (int i = 0; i < times; i++) {
	            	DefaultHttpClient httpClient = null;
	                try {
	                	// The URL is resolved again on each pass, and only the first resolved URL
	                	// is used.
	                	String url = payFlow.resolveUrls(getParam("url"))[0];
						httpClient = NetworkUtilities.createBetterHttpClient(0);
						StringBuilder builder = new StringBuilder(url);
						WiCommon.appendCommonParams(builder);
						HttpGet request = new HttpGet(builder.toString());
						HttpResponse httpResponse = httpClient.execute(request);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String body = Utilities.getBodyAsString(httpResponse.getEntity());
							try {
								JSONObject json = new JSONObject(body);
								String status = json.optString("status");
								if (status.equals("done")) {
									succeeded = true;
									break;
								} else if (status.equals("error")) {
									payFlow.putParam(contextKey,
											json.optString("err_msg"));
									break;
								} else if (i == times - 1) {
									payFlow.putParam(contextKey,
											String.format("操作超时，请联系客服电话.订单号:%s", payFlow.getOrderField("order_id")));
									break;
								}
							} catch (Exception e) {
								// Reply bodies that are not valid JSON are reported as a missing
								// order.
								payFlow.putParam(contextKey,
										"系统错误，订单不存在");
								break;
							}
						} else {
							payFlow.putParam(contextKey,
									"系统错误，订单不存在");
							break;
						}
					} catch (Exception e) {
						// Network or request exceptions end polling at once, with no retry.
						payFlow.putParam(contextKey,
								"操作失败!请检测您的网络设置");
						break;
					} finally {
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
	                // Every branch on the last check breaks out of the loop, so this 10-second
	                // wait only ever falls between two requests.
	                try {
	                    Thread.sleep(10000);	// Every 10s
	                } catch (InterruptedException e) {
	                    // An interrupted sleep is only logged, and polling goes on.
	                    e.printStackTrace();
	                }
	            }
	            
	            if (succeeded) {
	            	complete();
	            } else {
	            	fail();
	            }
			}
			
		}.start();
	}
}
