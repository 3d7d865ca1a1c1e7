/*
 * In inline mode, completes without showing any dialog. Otherwise it opens the dialog named by the
 * "style" param: "direct", "mm", or the common dialog for any other value.
 */
package com.wiyun.pay.dialog2;

import com.wiyun.pay.model.PayEvent;

public class StyleDialogLauncher extends DialogLauncher {

    @Override
    public void launch(PayEvent event) {
        if (payFlow.isInlineMode()) {
            complete();
        } else {
            super.launch(event);
        }
    }

    @Override
    protected String getDialogName() {
        String style = getParam("style");
        if (style.equals("direct")) {
            return "DirectConfirmDialog";
        } else if (style.equals("mm")) {
            return "MMConfirmDialog";
        } else {
            return "CommonConfirmDialog";
        }
    }
}
