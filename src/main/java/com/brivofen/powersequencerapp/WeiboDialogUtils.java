package com.brivofen.powersequencerapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Small modal loading dialog shown while the device loads a scene.
 */
public class WeiboDialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        return ProgressDialog.show(context, null, msg, true, false);
    }

    public static void closeDialog(Dialog mDialogUtils) {
        if (mDialogUtils != null && mDialogUtils.isShowing()) {
            mDialogUtils.dismiss();
        }
    }
}
