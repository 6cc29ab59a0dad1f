/*
 * Turns the reply to an order query into a QueryOrderCallBack result. A reply body that parses as
 * JSON is reported as paid or unpaid. Both an unparsable body and a failed request become an
 * HTError carrying the HTTP code and a message.
 */
package com.dravonia.haitunpay;

import com.dravonia.haitunpay.interfaces.HRequestCallBack;
import com.dravonia.haitunpay.interfaces.QueryOrderCallBack;
import com.dravonia.haitunpay.model.HTError;
import com.dravonia.haitunpay.net.HResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the paid state of the query reply, {"Sjt_TransID":"id","ispay":"1"}, and passes it on.
 */
class QueryResponseCallBack implements HRequestCallBack {
    final QueryOrderCallBack callBack;

    QueryResponseCallBack(HaiTunPay pay, String orderId, QueryOrderCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(HResponse response) {
        try {
            //ispay为"1"表示已支付
            callBack.onSuccess("1".equals(new JSONObject(response.body).optString("ispay")));
        } catch (JSONException e) {
            callBack.onError(new HTError(response.code, e.getMessage()));
        }
    }

    @Override
    public void onError(HResponse error) {
        // The code is -1 when no reply came (HResponse.error); otherwise it is the HTTP status,
        // with the body as the message.
        callBack.onError(new HTError(error.code, error.body));
    }
}
