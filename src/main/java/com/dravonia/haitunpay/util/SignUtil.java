/*
 * Produces the signature text as an MD5 hex digest. Masking each byte with 0xff keeps negative
 * bytes from sign-extending, so every byte gives exactly two digits and the result is always 32
 * characters.
 */
package com.dravonia.haitunpay.util;

import java.security.MessageDigest;

/**
 * Signs the payment parameters.
 */
public final class SignUtil {

    private SignUtil() {
    }

    /**
     * UTF-8字节的MD5，32位小写十六进制
     */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any checked failure from the digest or the encoding is rethrown unchecked, so
            // callers never handle it.
            throw new RuntimeException(e);
        }
    }
}
