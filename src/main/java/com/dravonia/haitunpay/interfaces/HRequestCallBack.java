/*
 * Callback that receives an HResponse when a request succeeds or fails.
 */
package com.dravonia.haitunpay.interfaces;

import com.dravonia.haitunpay.net.HResponse;

public interface HRequestCallBack {
    void onSuccess(HResponse response);
    void onError(HResponse error);
}
