package com.dornenor.client.supplychain.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A new SimpleDateFormat per call, because the format is not thread-safe and requests are built
	 * on worker threads.
	 */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; null text or text that does not parse gives null.
	 */
	public static Date parseNoException(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DEFAULT_PATTERN).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
