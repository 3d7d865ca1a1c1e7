/*
 * Sends a single CriticalMessage, built from the resolved "send_url" and the app info, to
 * CriticalMessageController. When the flow is polling, it first waits on a background thread for
 * polling to end. complete is always called at once, without waiting for the message to be sent.
 */
package com.wiyun.pay.dialog2;

import com.wiyun.common.CriticalMessageController;
import com.wiyun.common.WiCommon;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.core.PayTask;
import com.wiyun.pay.model.CriticalMessage;
import com.wiyun.pay.model.PayEvent;

import java.util.ArrayList;

public class PollingDialogLauncher extends PayTask {

    private void startCriticalMessage() {
        String url = getParam("send_url");
        url = payFlow.resolveUrls(url)[0];
        ArrayList<CriticalMessage> messages = new ArrayList<>();
        CriticalMessage message = new CriticalMessage(url,
                getInfo().getAppKey(),
                getInfo().getToken(),
                getInfo().getChannel(),
                getInfo().getUserId(),
                false,
                getInfo().isDebug(),
                getInfo().isSandbox());
        message.setExtra(payFlow.getExtraData());
        messages.add(message);
        CriticalMessageController.start(WiCommon.getContext(), messages);
    }

    @Override
    public void launch(final PayEvent event) {
        if (payFlow.isPolling()) {
            // In polling mode we have to wait for polling termination before sending send_url.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int t = 0;
                    // The loop checks every 5 seconds and stops after 12 sleeps, that is 60
                    // seconds. An interrupted sleep does not advance t, so interruptions make the
                    // wait longer.
                    while (!payFlow.isPollingFinished() &&
                           t < 12) {    // Wait up to 1 minute
                        try {
                            Thread.sleep(5000);
                            t++;
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                    }

                    // If polling has still not ended, the static timeout flag is set, and the
                    // message is sent anyway.
                    if (!payFlow.isPollingFinished()) {
                        PayFlowTask.timedOut = true;
                    }

                    startCriticalMessage();
                }
            }).start();
        } else {
            startCriticalMessage();
        }
        // In polling mode this runs before the background wait has finished.
        complete();
    }
}
