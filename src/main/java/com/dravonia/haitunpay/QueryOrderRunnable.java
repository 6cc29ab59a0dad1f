/*
 * Defers an order query: when a Handler runs it, it calls the immediate queryOrderRequest overload
 * with the captured order id and callback, so the network request starts only after the delay.
 */
package com.dravonia.haitunpay;

import com.dravonia.haitunpay.interfaces.QueryOrderCallBack;

class QueryOrderRunnable implements Runnable {
    final HaiTunPay pay;
    final String orderId;
    final QueryOrderCallBack callBack;

    QueryOrderRunnable(HaiTunPay pay, String orderId, QueryOrderCallBack callBack){
        this.pay = pay;
        this.orderId = orderId;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        //执行查询的操作
        pay.queryOrderRequest(orderId, callBack);
    }

}
