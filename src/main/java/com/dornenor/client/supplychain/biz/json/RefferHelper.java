/*
 * Parses a raw JSON string and builds a Referrer from the id, name and code inside its data
 * object, with 0 or empty-string defaults.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.Referrer;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

/**
 * 推荐人解析
 * 
 */
public class RefferHelper {
	public static Referrer getReffer(String string) {
		JSONObject obj = JsonUtil.getJsonObject(string);
		Referrer reffer = new Referrer();
		JSONObject data = JsonUtil.getJSONObject(obj, "data");
		reffer.setId(JsonUtil.getInt(data, "id", 0));
		reffer.setName(JsonUtil.getString(data, "name", ""));
		reffer.setCode(JsonUtil.getString(data, "code", ""));
		return reffer;
	}
}
