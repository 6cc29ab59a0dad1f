/*
 * Plain error holder that pairs a numeric code with a message string.
 */
package com.dravonia.haitunpay.model;

public class HTError {
    public int code;
    public String message;

    public HTError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
