package com.dornenor.client.supplychain.util;

public class StringUtil {

	/**
	 * Null, "" and text made only of whitespace are blank.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Only null and "" are empty; whitespace counts as content.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
