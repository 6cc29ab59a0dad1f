/*
 * Confirm button handler that does the same as CancelDialogListener: it dismisses the dialog, then
 * calls the activity's onDialogDismissed.
 */
package com.dravonia.haitunpay;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final HaiTunPayActivity activity;
    ConfirmDialogListener(HaiTunPayActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.onDialogDismissed();
    }
}
