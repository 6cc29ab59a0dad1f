/*
 * Relays one payment from the app to a web page and back. On first creation it opens
 * HaiTunWebPayActivity for the payment bean held by the HaiTunPay singleton, passing the
 * create-order URL with the bean's params as its query string. When that page returns, a dialog
 * that can't be cancelled asks whether payment is done. After that dialog closes,
 * onDialogDismissed starts a delayed order query whose outcome goes to PayQueryCallback.
 */
package com.dravonia.haitunpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dravonia.haitunpay.model.PaymentBean;
import com.dravonia.haitunpay.net.HttpClient;

/**
 * 支付中转页：打开网页支付，页面关闭后询问是否支付完成，再查询订单并回调结果
 */
public class HaiTunPayActivity extends Activity {
    /**
     * Ties startActivityForResult to the check in onActivityResult; results for any other request
     * code get no dialog.
     */
    private static final int REQUEST_WEB_PAY = 1;
    ProgressDialog loadingDialog;//查询订单时的提示，PayQueryCallback收到结果后关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per activity instance, so PayQueryCallback can close the same dialog that
        // onDialogDismissed showed.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在查询订单...");
        loadingDialog.setCancelable(false);
        // 重建时支付页已经打开过，不再重复打开
        if (savedInstanceState == null) {
            PaymentBean bean = HaiTunPay.getInstance().getPaymentBean();
            Intent intent = new Intent(this, HaiTunWebPayActivity.class);
            // If the create-order URL is U and the params map is {a=1, b="x&y"}, the page receives
            // U?a=1&b=x%26y, built by HttpClient.encode.
            intent.putExtra("PAY_URL", HaiTunPay.getInstance().getCreateOrderUrl() + "?" + HttpClient.encode(bean.getParamsMap()));
            startActivityForResult(intent, REQUEST_WEB_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付页无论怎样关闭，都询问用户是否已完成支付
        if (requestCode == REQUEST_WEB_PAY) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否已完成支付？")
                    .setCancelable(false)
                    .setPositiveButton("已完成支付", new ConfirmDialogListener(this))
                    .setNegativeButton("取消", new CancelDialogListener(this))
                    .show();
        }
    }

    /**
     * 对话框关闭后查询订单，结果由PayQueryCallback处理
     */
    void onDialogDismissed() {
        // The loading dialog depends on the same setting as the result dialog, but the query runs
        // either way.
        if (HaiTunPay.getInstance().isEnableCallBackDialog()) {
            loadingDialog.show();
        }
        // The order number comes from the same payment bean that built the pay URL, and the query
        // waits for the configured delay.
        HaiTunPay.getInstance().queryOrderRequest(HaiTunPay.getInstance().getPaymentBean().getP2_Order(),
                HaiTunPay.getInstance().getDelayQueryMillis(), new PayQueryCallback(this));
    }
}
