package com.solmelor.base;

import java.security.MessageDigest;

public class JSONHelper {
	/** MD5 of the text's UTF-8 bytes, as lower-case hex. */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
