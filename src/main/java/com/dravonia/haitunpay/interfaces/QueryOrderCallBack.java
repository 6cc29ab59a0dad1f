/*
 * Callback for an order query: a paid flag on success, or an HTError.
 */
package com.dravonia.haitunpay.interfaces;

import com.dravonia.haitunpay.model.HTError;

public interface QueryOrderCallBack {
    void onSuccess(boolean ispay);
    void onError(HTError error);
}
