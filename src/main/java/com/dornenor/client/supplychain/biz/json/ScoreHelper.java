/*
 * Maps scoreDetailList under a response's data object to Score records, one per entry through
 * getItem; a missing array gives an empty list, and a failing entry is printed and skipped.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.Score;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分解析
 *
 */
public class ScoreHelper {
	public static List<Score> getScores(JSONObject json) {
		List<Score> scores = CollectionUtil.newArrayList();
		JSONArray list_json = JsonUtil.getJsonArray(
				JsonUtil.getJSONObject(json, "data"),
				"scoreDetailList");

		for (int i = 0; list_json != null && i < list_json.length(); i++) {
			try {
				JSONObject item = list_json.getJSONObject(i);
				scores.add(getItem(item));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return scores;
	}
	
	public  static Score getItem(JSONObject obj) {
		Score score = new Score();
		score.setId(JsonUtil.getInt(obj, "id", 0));
		score.setScore(JsonUtil.getInt(obj, "score", 0));
		score.setType(JsonUtil.getInt(obj, "type", 0));
		// The order id comes from outerId and is read as a long, while the other numbers are ints;
		// the time is kept as the gmtCreate string.
		score.setOrderId(JsonUtil.getLong(obj, "outerId", 0));
		score.setTime(JsonUtil.getString(obj, "gmtCreate", ""));

		return score;
	}

}
