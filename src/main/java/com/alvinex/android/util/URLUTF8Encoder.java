/*
 * Percent-encodes each UTF-8 byte except ASCII letters, digits and -._~, so null gives "" and "é"
 * gives "%C3%A9".
 */
package com.alvinex.android.util;

/** RFC 3986 percent-encoding of a string's UTF-8 bytes (a space is %20). */
public class URLUTF8Encoder {

	public static String encode(String s) {
		if (s == null) return "";
		StringBuffer out = new StringBuffer();
		try {
			for (byte b : s.getBytes("UTF-8")) {
				// 0xff keeps high bytes non-negative for the hex lookup.
				int c = b & 0xff;
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
						|| c == '-' || c == '.' || c == '_' || c == '~') {
					out.append((char) c);
				} else {
					out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
		return out.toString();
	}
}
