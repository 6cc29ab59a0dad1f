/*
 * Sends blocking HTTP requests over HttpURLConnection and wraps each outcome in an HResponse. get
 * and post both go through request, which treats a null form as GET and otherwise writes the form
 * built by encode as a UTF-8 urlencoded body. encode is also used on its own to build query
 * strings. Any IOException becomes HResponse.error with code -1, and the connection is
 * disconnected on every path.
 */
package com.dravonia.haitunpay.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking GET and POST over HttpURLConnection; call it off the main thread.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static HResponse get(String url) {
        return request(url, null);
    }

    /**
     * POST的参数以表单形式提交，UTF-8编码
     */
    public static HResponse post(String url, Map<String, String> params) {
        return request(url, encode(params));
    }

    /**
     * 把参数拼成 a=1&b=2 的形式，键和值都做url编码
     */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // A null value encodes as empty, so {a=null, b=2} becomes a=&b=2.
                    sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                // UnsupportedEncodingException is an IOException; it is rethrown unchecked because
                // UTF-8 is a charset every Java platform must support.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /**
     * form为null时是GET请求，否则POST提交form
     */
    private static HResponse request(String url, String form) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // 没有路径的地址（如错误上报地址）按根路径"/"请求
            conn = (HttpURLConnection) (u.getFile().isEmpty() ? new URL(u, "/") : u).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // 4xx/5xx的内容在错误流里，没有内容时用状态说明
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            // When no stream is available, the status phrase stands in as the body, so the body is
            // never null on a reply.
            return new HResponse(code, in == null ? conn.getResponseMessage() : read(in));
        } catch (IOException e) {
            return HResponse.error(e.toString());
        } finally {
            // Runs after the IOException branch too, so a failed request still releases its
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Buffers the whole stream before decoding, so UTF-8 characters split across two 4096-byte
     * reads still decode correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
