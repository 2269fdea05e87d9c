package com.dornenor.client.supplychain.config;

import android.content.Context;
import android.util.Log;

import com.dornenor.client.supplychain.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址配置: every weidu.*.url key of res/raw/realm_properties.
 */
public class Config {
	private static final Properties properties = new Properties();

	public static void load(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.realm_properties);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("Config", "realm_properties", e);
		}
	}

	public static Properties getConfig() {
		return properties;
	}
}
