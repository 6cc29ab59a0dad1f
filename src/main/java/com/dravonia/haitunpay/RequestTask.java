/*
 * Runs one HTTP call for HaiTunPay.request: doInBackground performs a GET or POST through
 * HttpClient off the main thread, and onPostExecute, on the main thread, routes the HResponse to
 * the callback.
 */
package com.dravonia.haitunpay;

import android.os.AsyncTask;

import com.dravonia.haitunpay.net.HResponse;
import com.dravonia.haitunpay.net.HttpClient;
import com.dravonia.haitunpay.interfaces.HRequestCallBack;
import com.dravonia.haitunpay.model.HMethod;

import java.util.Map;

class RequestTask extends AsyncTask<String, Integer, HResponse> {
    final HMethod method;
    final String url;
    final Map<String, String> paramsMap;
    final HRequestCallBack requestBack;
    final HaiTunPay pay;

    RequestTask(HaiTunPay pay, HMethod method, String url, Map<String, String> paramsMap, HRequestCallBack requestBack) {
        super();
        this.pay = pay;
        this.method = method;
        this.url = url;
        this.paramsMap = paramsMap;
        this.requestBack = requestBack;
    }

    @Override
    protected HResponse doInBackground(String... params) {
        HResponse response;
        // The execute arguments are unused, since all inputs come from the constructor; any method
        // other than GET or POST yields an error response instead of a request.
        if (method == HMethod.GET) {
            response = HttpClient.get(url);
        } else if (method == HMethod.POST) {
            response = HttpClient.post(url, paramsMap);
        } else {
            response = HResponse.error("无效请求");
        }
        return response;
    }

    @Override
    protected void onPostExecute(HResponse response) {
        super.onPostExecute(response);
        if (requestBack != null) {
            // Only status 200 counts as success; any other code, including locally built error
            // responses, goes to onError. With a null callback the response is discarded.
            if (response.code == 200) {
                requestBack.onSuccess(response);
            } else {
                requestBack.onError(response);
            }
        }
    }
}
