package com.dornenor.client.supplychain.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * The MD5 digest as 32 lowercase hex characters.
	 */
	public static String getMD5(byte[] data) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// every Java and Android runtime provides MD5
			throw new IllegalStateException(e);
		}
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[digest[i] & 0xf];
		}
		return new String(out);
	}
}
