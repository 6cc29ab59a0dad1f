package com.dravonia.haitunpay.net;

/**
 * Addresses used when none is configured.
 */
public final class HttpDefaults {

    private HttpDefaults() {
    }

    /**
     * 默认的查询订单地址
     */
    public static String defaultQueryUrl() {
        // A fixed string; nothing here reads configuration.
        return "http://pay.haitun.example/order/query";
    }
}
