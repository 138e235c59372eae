package com.alvinex.android.util;

/** Standard Base64 with padding and no line breaks. */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
