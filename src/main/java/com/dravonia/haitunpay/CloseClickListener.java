package com.dravonia.haitunpay;

import android.view.View;

/**
 * Closes the pay page; HaiTunPayActivity then asks whether the payment is done.
 */
class CloseClickListener implements View.OnClickListener {
    final HaiTunWebPayActivity activity;

    CloseClickListener(HaiTunWebPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Finishing returns to HaiTunPayActivity's onActivityResult, which asks whether the
        // payment is done.
        activity.finish();
    }
}
