/*
 * Reads serviceGuaranteeList straight from the given object, not from a data wrapper, and maps
 * each entry to a Guarantee with a title and an intro. FruitInfoHelper uses it for product
 * details.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.Guarantee;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaranteeHelper {
	public static List<Guarantee> getGuarantee(JSONObject json) {
		List<Guarantee> guaranteeList = CollectionUtil.newArrayList();
		JSONArray list_json = JsonUtil.getJsonArray(
				json,
				"serviceGuaranteeList");

		// The null test in the loop condition makes a missing array give an empty list.
		for (int i = 0; list_json != null && i < list_json.length(); i++) {
			try {
				JSONObject item = list_json.getJSONObject(i);
				guaranteeList.add(getItem(item));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return guaranteeList;
	}
	
	public static Guarantee getItem(JSONObject obj) {
		Guarantee gua = new Guarantee();
		gua.setTitle(JsonUtil.getString(obj, "shortTitle", ""));
		gua.setIntro(JsonUtil.getString(obj, "intro", ""));
		
		return gua;
	}
}
