package com.dravonia.haitunpay.net;

/**
 * Result of one HTTP request: the status code and the body text.
 */
public class HResponse {
    public final int code;//HTTP状态码，-1表示没有收到应答
    public final String body;//应答内容，请求失败时为错误信息

    public HResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * 请求没有得到应答时使用
     */
    public static HResponse error(String message) {
        // -1 cannot clash with a real HTTP status, which always has three digits.
        return new HResponse(-1, message);
    }
}
