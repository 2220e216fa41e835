/*
 * Returns the MD5 of a string's UTF-8 bytes as lowercase hex; failures become
 * IllegalStateException.
 */
package com.veltevan.dreamnauting.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串
 */
public class MD5 {

	public String getMD5ofStr(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking yields 0 to 255, each padded to two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
