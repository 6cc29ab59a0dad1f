/*
 * Ends a pay attempt from an order-query result. Both paths dismiss the activity's loading dialog
 * and finish it, then, if a pay callback was registered, report success or failure with the order
 * number of the stored PaymentBean.
 */
package com.dravonia.haitunpay;

import android.widget.Toast;

import com.dravonia.haitunpay.interfaces.QueryOrderCallBack;
import com.dravonia.haitunpay.model.HTError;

class PayQueryCallback implements QueryOrderCallBack {
    final HaiTunPayActivity activity;
    PayQueryCallback(HaiTunPayActivity activity){
        this.activity = activity;
    }
    @Override
    public void onError(HTError error) {
        // Errors show the message as a short toast and report the payment as failed.
        Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
        activity.loadingDialog.dismiss();
        activity.finish();
        if (HaiTunPay.getInstance().getPayCallBack() != null) {
            HaiTunPay.getInstance().getPayCallBack().onPayResult(false, HaiTunPay.getInstance().getPaymentBean().getP2_Order());
        }
    }

    @Override
    public void onSuccess(boolean isPaid) {
        activity.loadingDialog.dismiss();
        activity.finish();
        if (HaiTunPay.getInstance().getPayCallBack() != null) {
            // isPaid is passed on unchanged as the result.
            if (isPaid) {
                HaiTunPay.getInstance().getPayCallBack().onPayResult(true, HaiTunPay.getInstance().getPaymentBean().getP2_Order());
            } else {
                HaiTunPay.getInstance().getPayCallBack().onPayResult(false, HaiTunPay.getInstance().getPaymentBean().getP2_Order());
            }
        }
    }
}
