/*
 * Builds an intent for a named dialog activity from the task params, lets subclasses add extras,
 * starts the activity, and then calls finish. Each launch stores a new callbackId and sends it to
 * the dialog as the "callback" extra.
 */
package com.wiyun.pay.dialog2;

import android.content.Intent;

import com.wiyun.common.WiCommon;
import com.wiyun.pay.core.PayLauncher;
import com.wiyun.pay.model.PayEvent;
import com.wiyun.pay.util.DialogIntents;

public abstract class DialogLauncher extends PayLauncher {

    @Override
    public void launch(PayEvent event) {
        // The current time in milliseconds serves as this launch's callback id.
        callbackId = String.valueOf(System.currentTimeMillis());

        Intent intent = DialogIntents.create(WiCommon.getContext(), getDialogName());
        intent.putExtra("subscriber.index", payFlow.getSubscriberIndex());
        intent.putExtra("title", getParam("title"));
        intent.putExtra("message", getMessage());
        intent.putExtra("btn.ok", getParam("button_ok"));
        intent.putExtra("btn.cancel", getParam("button_cancel"));
        intent.putExtra("tips", getTips());
        intent.putExtra("url", getUrl());
        intent.putExtra("method", getParam("method"));
        intent.putExtra("ipdomain", getParam("ipdomain"));
        intent.putExtra("button.ok.bg", getParam("button_bg"));
        intent.putExtra("dialog.bg", getParam("dialog_bg"));
        intent.putExtra("callback", callbackId);
        
        // customizeIntent runs after the common extras are added, so a subclass can replace any of
        // them by writing the same key.
        customizeIntent(intent);

        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WiCommon.getContext().startActivity(intent);

        finish();
    }

    protected void customizeIntent(Intent intent) {
    }

    /**
     * resolveUrls can return several URLs, but only the first is used.
     */
    protected String getUrl() {
        String url = getParam("url");
        url = payFlow.resolveUrls(url)[0];
        return url;
    }

    protected abstract String getDialogName();
}
