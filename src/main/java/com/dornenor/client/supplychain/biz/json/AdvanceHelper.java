/*
 * Turns a response's data object into AdvanceInfo records plus two commission totals read from
 * that same data object. getAdvanceInfo maps each entry of recordList through getItem, while
 * getTotal and getAvailable each read a single number with 0 as the default.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.AdvanceInfo;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceHelper {
	public static List<AdvanceInfo> getAdvanceInfo(JSONObject json) {
		List<AdvanceInfo> advanceList = CollectionUtil.newArrayList();
		JSONArray list_json = JsonUtil.getJsonArray(
				JsonUtil.getJSONObject(json, "data"),
				"recordList");

		// An entry that throws JSONException is printed and skipped, so the result can be shorter
		// than recordList.
		for (int i = 0; i < list_json.length(); i++) {
			try {
				JSONObject item = list_json.getJSONObject(i);
				advanceList.add(getItem(item));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return advanceList;
	}
	
	/**
	 * Reads the accumulated total from the data object, not from recordList entries, passing 0 as
	 * the default; getAvailable does the same for the available amount.
	 */
	public static double getTotal(JSONObject json) {
		
		return JsonUtil.getDouble(
				JsonUtil.getJSONObject(json, "data"),
				"accumulativeTotalCommissionMoney", 0);
	}
	
	public static double getAvailable(JSONObject json) {
		
		return JsonUtil.getDouble(
				JsonUtil.getJSONObject(json, "data"),
				"availableCommissionMoney", 0);
	}
	
	public  static AdvanceInfo getItem(JSONObject obj) {
		AdvanceInfo adv = new AdvanceInfo();
		adv.setDate(JsonUtil.getString(obj, "applyDate", ""));
		adv.setId(JsonUtil.getString(obj, "id", ""));
		adv.setMoney(JsonUtil.getString(obj, "applyMoney", ""));
		// Status falls back to 0. The id, the date and the money stay strings.
		adv.setStatus(JsonUtil.getInt(obj, "status", 0));

		return adv;
	}

}
