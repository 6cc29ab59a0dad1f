/*
 * Eagerly created singleton with one MD5 helper: the text's UTF-8 bytes are digested and each
 * digest byte is printed as two hex digits, masked with 0xff so negative bytes never sign-extend.
 */
package cn.zenvomex.littlesdk.utils;

import java.security.MessageDigest;

public class CommonUtils {
	private static CommonUtils instance = new CommonUtils();

	public static CommonUtils instance() {
		return instance;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of the text.
	 */
	public String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
