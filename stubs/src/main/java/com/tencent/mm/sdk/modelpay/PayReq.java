package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat SDK's pay request type, which the code only declares.
 */
public class PayReq {
}
