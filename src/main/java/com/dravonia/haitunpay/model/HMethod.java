/*
 * Lists the two HTTP request methods, GET and POST.
 */
package com.dravonia.haitunpay.model;

public enum HMethod {
    GET,POST
}
