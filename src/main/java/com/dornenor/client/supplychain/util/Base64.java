package com.dornenor.client.supplychain.util;

public class Base64 {

	/**
	 * Standard Base64 text on one line, with padding. android.util.Base64 is used because
	 * java.util.Base64 needs API 26 and the app supports API 14.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
