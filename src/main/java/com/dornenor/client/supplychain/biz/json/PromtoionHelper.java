/*
 * Builds a Promotion from one JSON object: the info text, the threshold read from satisfyMoney,
 * and a FruitItemBean for the present item.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.Promotion;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

public class PromtoionHelper {
	public static Promotion getPromotion(JSONObject obj) {
		Promotion promtion = new Promotion();
		promtion.setInfo(JsonUtil.getString(obj, "promotionInfo", ""));
		promtion.setPromotionPrice(JsonUtil.getDouble(obj, "satisfyMoney", 0));
		promtion.setItem(getItem(obj));
		return promtion;
	}

	/**
	 * Fills the item from the present* keys of the same object, not from a nested one.
	 */
	public static FruitItemBean getItem(JSONObject obj) {
		FruitItemBean item = new FruitItemBean();
		item.setProductId(JsonUtil.getInt(obj, "presentItemId", 0));
		item.setName(JsonUtil.getString(obj, "presentItemDescription", ""));
		item.setImgs(JsonUtil.getString(obj, "presentItemImgs", ""));
		return item;
	}

}
