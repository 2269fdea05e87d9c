/*
 * Signs request parameter maps and checks signed ones. A map gets a "yyyy-MM-dd HH:mm:ss"
 * timestamp, its keys are sorted and joined with their trimmed values, and that string is UTF-8
 * encoded and Base64 encoded. The result is wrapped on both sides with a secret key and hashed to
 * an uppercased MD5 sign. Checking reruns the same chain with the sign entry removed, and it also
 * requires the timestamp to be within 15 minutes of the device clock. Every value must be a
 * String, since each one is cast before use.
 */
package com.dornenor.client.supplychain.remote;

import android.util.Log;

import com.dornenor.client.supplychain.util.Base64;
import com.dornenor.client.supplychain.util.DateUtil;
import com.dornenor.client.supplychain.util.MD5;
import com.dornenor.client.supplychain.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIHelper {
	private final static String SIGN = "sign";
	private final static String TIMESTAMP = "timestamp";
	public final static String SECRET_KEY = "YOUR_SECRET_KEY";
    public final static String SECRET_KEY_FOR_APP = "YOUR_APP_SECRET_KEY";
	/**
	 * 15 minutes in milliseconds: 1000*60*15 = 900000.
	 */
	private final static long DISTANCE_TIME = 1000*60*15;
	
	// 请求时生成签名sign
	public static String genRequestParams(Map<String, Object> params) {
		// Adds the timestamp to the caller's map in place, so it becomes part of the signed
		// string.
		if (!params.containsKey(TIMESTAMP)) {
			addTs(params);
		}
		// no sign yet: compute it, otherwise build the link string
		if (!params.containsKey(SIGN)) {
			String prepareSign = prepareSign(params);
			// Returns the sign alone, not a query string; pass it to the two-argument
			// genRequestParams to append it. The result stays null if UTF-8 encoding fails.
			String sign = null;
			try {
				sign = getSign(Base64.encode(prepareSign.getBytes("UTF-8")), SECRET_KEY);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return sign;
		} else {
			// When the map already holds a sign, it is joined in among the other sorted pairs.
			return createLinkString(params);
		}
	}
	
	// 验证时间与签名
	public static boolean checkTimeAndSign(Map<String, Object> params, String secretKey) {
		// checkTime runs first and && short-circuits, so a stale or unparsable timestamp returns
		// false without touching the map.
		if ((checkTime(params) && checkSign(params, secretKey))) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void testGenRequest() {
		Map<String, Object> testMap = new HashMap<String, Object>();
		testMap.put("appid", "WeiChat");
		testMap.put("cmdserialid", "123");
		testMap.put("wid", "wid_example");
		testMap.put("cardno", "0000000");
		testMap.put("point", "-50");
		testMap.put("timestamp", "2014-12-16 14:45:32");
		String json = genRequestParams(testMap);
		String sign = "A3F778E709C6B481C41EC842EF09CB85";
		Log.e("", json);
		Log.e("", "sign=" + sign);
	}
	
	/**
	 * Returns false when the timestamp is missing or DateUtil cannot parse it. The difference is
	 * absolute, so timestamps ahead of the clock pass too: 14 minutes either way passes, while
	 * exactly 15 fails because the test is strict.
	 */
	public static  boolean checkTime(Map<String, Object> params) {
		String timestamp = (String) params.get(TIMESTAMP);
		Date date = DateUtil.parseNoException(timestamp);
		if (date == null) {
			return false;
		}
		Date now = new Date();
		long distance = Math.abs(now.getTime() - date.getTime());
		return distance < DISTANCE_TIME;
	}
	
	/**
	 * A blank sign returns false before any change. Otherwise the sign is taken out so it is not
	 * hashed, then put back, leaving the caller's map as it was. The comparison is case-sensitive
	 * against the uppercased hash.
	 */
	public static boolean checkSign(Map<String, Object> params, String secretKey) {
		String sign = (String)params.get(SIGN);
		if (StringUtil.isBlank(sign)) {
			return false;
		}
		params.remove(SIGN);
		// hashed in the Base64 form that genRequestParams signs
		String validateSign = getSign(Base64.encode(prepareSign(params).getBytes(Charset.forName("UTF-8"))), secretKey);
		params.put(SIGN, sign);
		return sign.equals(validateSign);
	}

	/**
	 * Keys are sorted in natural String order and joined with no separators: {b:" 2", a:"1"} gives
	 * "a1b2". A null value throws NullPointerException, and a non-String value throws
	 * ClassCastException.
	 */
	public static String prepareSign(Map<String, Object> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		String prestr = "";
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = (String) params.get(key);
			prestr = prestr + key + (value.trim());
		}
		return prestr;
	}

	/**
	 * Joins key, string and key, converts them to bytes in the platform default charset, and
	 * uppercases the MD5.getMD5 result.
	 */
	public static String getSign(String prestr, String secretKey) {
		return MD5.getMD5((secretKey + prestr + secretKey).getBytes()).toUpperCase();
	}

	/**
	 * Appends "&sign=<sign>" after the sorted pairs. A map that already holds a sign would list it
	 * twice.
	 */
	public static String genRequestParams(Map<String, Object> params, String sign) {
		// 生成参数
		String preStr = createLinkString(params);
		return preStr + "&" + SIGN + "=" + sign;
	}
	/**
	 * 添加时间到参数
	 * @param params
	 */
	public static void addTs(Map<String, Object> params) {
		// A null map is ignored.
		if (null != params) {
			if (!params.containsKey(TIMESTAMP)) {
				// 当前时间
				params.put(TIMESTAMP, DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		}
	}
	
	/**
	 * Joins the sorted pairs as key=value with "&" between them and none at the end: {b:"2",
	 * a:"1"} gives "a=1&b=2". Values are neither trimmed nor URL-encoded, and an empty map gives
	 * "".
	 */
	private static String createLinkString(Map<String, Object> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		String prestr = "";
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = (String) params.get(key);
			if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
				prestr = prestr + key + "=" + value;
			} else {
				prestr = prestr + key + "=" + value + "&";
			}
		}
		return prestr;
	}
}
