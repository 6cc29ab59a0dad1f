/*
 * Dialog button handler that dismisses the dialog and then notifies the owning HaiTunPayActivity
 * through onDialogDismissed.
 */
package com.dravonia.haitunpay;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final HaiTunPayActivity activity;

    CancelDialogListener(HaiTunPayActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.onDialogDismissed();
    }
}
