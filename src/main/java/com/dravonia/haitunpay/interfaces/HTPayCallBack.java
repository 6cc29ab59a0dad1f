/*
 * Callback reporting a payment outcome as a paid flag and a data string.
 */
package com.dravonia.haitunpay.interfaces;

public interface HTPayCallBack {
    void onPayResult(boolean ispay,String data);
}
