/*
 * Maps the msgList array under a response's data object to MessageDO objects through getItem,
 * returning an empty list when the array is null or empty.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.MessageDO;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 *
 */
public class MsgHelper {

	public static List<MessageDO> getMessageList(JSONObject json) {
		List<MessageDO> messageList = CollectionUtil.newArrayList();
		JSONArray list_json = JsonUtil.getJsonArray(
				JsonUtil.getJSONObject(json, "data"),
				"msgList");
		if (list_json != null && list_json.length() != 0) {

			for (int i = 0; i < list_json.length(); i++) {
				// An entry that throws JSONException is printed and skipped.
				try {
					JSONObject item = list_json.getJSONObject(i);
					messageList.add(getItem(item));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return messageList;
	}

	public static MessageDO getItem(JSONObject obj) {
		MessageDO msg = new MessageDO();
		msg.setDate(JsonUtil.getString(obj, "date", ""));
		msg.setTitle(JsonUtil.getString(obj, "title", ""));
		msg.setDescrible(JsonUtil.getString(obj, "describe", ""));
		msg.setDetail(JsonUtil.getString(obj, "detail", ""));
		// type and normalId are read with 1 as their default, not 0, and the describe key feeds
		// setDescrible.
		msg.setType(JsonUtil.getInt(obj, "type", 1));
		msg.setNomalId(JsonUtil.getInt(obj, "normalId", 1));
		return msg;
	}

}
