/*
 * Lenient readers for org.json values: each returns null or a caller-given default instead of
 * throwing when input is null, blank, missing or of the wrong type. getJsonObject and getJsonArray
 * accept either a parsed value or JSON text. The typed getters read one key from an object.
 */
package com.dornenor.client.supplychain.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Returns a JSONObject unchanged. Any other input must be a String, or a ClassCastException is
	 * thrown; blank or malformed text gives null.
	 */
	public static JSONObject getJsonObject(final Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof JSONObject) {
			return (JSONObject) obj;
		}
		final String jsonMsg = (String) obj;
		if (StringUtil.isBlank(jsonMsg)) {
			return null;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(jsonMsg);
		} catch (final JSONException e) {
		}
		return json;
	}

	/**
	 * Works like getJsonObject but for arrays: a JSONArray is returned as is, and blank or
	 * malformed text gives null.
	 */
	public static JSONArray getJsonArray(final Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof JSONArray) {
			return (JSONArray) obj;
		}
		final String jsonMsg = (String) obj;
		if (StringUtil.isBlank(jsonMsg)) {
			return null;
		}
		JSONArray json = null;
		try {
			json = new JSONArray(jsonMsg);
		} catch (final JSONException e) {
		}
		return json;
	}

	public static JSONArray getJsonArray(final JSONObject json, final String key) {
		JSONArray jsonArray = null;
		if ((json != null) && (key != null) && (json.has(key))) {
			try {
				jsonArray = json.getJSONArray(key);
			} catch (final JSONException e) {
				jsonArray = null;
			}
		}
		return jsonArray;
	}

	public static JSONObject getJSONObject(final JSONObject json, final String key) {
		JSONObject jsonObject = null;
		if ((json != null) && (key != null) && (json.has(key))) {
			try {
				jsonObject = json.getJSONObject(key);
			} catch (final JSONException e) {
				jsonObject = null;
			}
		}
		return jsonObject;
	}

	public static String getString(final JSONObject json, final String key,
			final String defaultValue) {
		String value = defaultValue;
		try {
			if ((json == null) || (key == null) || (key.equals(""))) {
				return value;
			}
			// A missing key makes json.getString throw, which is caught to return the default; an
			// empty value also returns the default. So the has check below always finds the key.
			if (TextUtils.isEmpty(json.getString(key))) {
				return value;
			}
		} catch (final JSONException e1) {
			e1.printStackTrace();
			return value;
		}
		if (json.has(key)) {
			try {
				value = json.getString(key);
			} catch (final JSONException e) {
				value = defaultValue;
			}
		}
		return value;
	}

	public static int getInt(final JSONObject json, final String key, final int defaultValue) {
		int value = defaultValue;
		if ((json != null) && (key != null) && (json.has(key))) {
			try {
				// A value org.json cannot read as an int makes getInt throw, which gives the
				// default.
				value = json.getInt(key);
			} catch (final JSONException e) {
				value = defaultValue;
			}
		}
		return value;
	}

	public static long getLong(final JSONObject json, final String key, final long defaultValue) {
		long value = defaultValue;
		if ((json != null) && (key != null) && (json.has(key))) {
			try {
				value = json.getLong(key);
			} catch (final JSONException e) {
				value = defaultValue;
			}
		}
		return value;
	}

	public static double getDouble(final JSONObject json, final String key, final double defaultV) {
		double value = defaultV;
		if ((json != null) && (key != null) && (json.has(key))) {
			try {
				value = json.getDouble(key);
			} catch (final JSONException e) {
				value = defaultV;
			}
		}
		return value;
	}

	public static boolean getBoolean(final JSONObject json, final String key,
			final boolean defaultVal) {
		boolean value = defaultVal;
		if ((json != null) && (key != null) && (json.has(key))) {
			try {
				// Numeric 1 and 0 map to true and false. optInt returns -1 for values it cannot
				// read as an int, and those fall through to getBoolean, so true and false still
				// work. Values such as 2 or -1 make getBoolean throw and give the default.
				if (json.optInt(key, -1) == 1) {
					value = true;
				} else if (json.optInt(key, -1) == 0) {
					value = false;
				} else {
					value = json.getBoolean(key);
				}
			} catch (final JSONException e) {
				value = defaultVal;
			}
		}
		return value;
	}

	/**
	 * Any nonzero flag is true, e.g. -1 and 2.
	 */
	public static boolean intForBoolean(final int flag) {
		return flag != 0;
	}

	// String "41424344" with toStringHex as 'ABCD'
	public static String toStringHex(String s) {
		// Reads two hex digits per byte, so an odd length drops the last digit. A pair that fails
		// to parse leaves that byte 0 after printing the trace. If UTF-8 decoding fails, the input
		// string is returned unchanged.
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						s.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			s = new String(baKeyword, "utf-8");// 使用指定的字符集将 byte 序列解码为字符串
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}

}
