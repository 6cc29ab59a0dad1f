package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API type, which the code only declares.
 */
public interface IWXAPI {
}
