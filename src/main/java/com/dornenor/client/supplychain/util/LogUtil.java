/*
 * Writes a message at error level under the fixed tag "LOG_TAG".
 */
package com.dornenor.client.supplychain.util;

import android.util.Log;

public class LogUtil {
	public static void logTagE(String msg) {
		Log.e("LOG_TAG", msg);
	}
}
