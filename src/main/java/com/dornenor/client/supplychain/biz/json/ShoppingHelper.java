/*
 * Builds a ShopCartBean from a cart response. getTotalItems reads totals, two promotions and
 * itemList from the data object, hands the items to parseItems, and calls init on the bean last.
 * getShoppingItems maps one cart entry to a FruitItemBean with its own field set rather than
 * through the decorator helpers.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 * 
 */
public class ShoppingHelper {
	/***
	 * 根据json数据封装成bean
	 */
	public static ShopCartBean getTotalItems(JSONObject json) {

		JSONObject jsonItems = JsonUtil.getJSONObject(json, "data");
		ShopCartBean shopBean = new ShopCartBean();
		JSONObject total = JsonUtil.getJSONObject(jsonItems, "total");
		JSONArray items = JsonUtil.getJsonArray(jsonItems, "itemList");
		JSONObject promotion = JsonUtil.getJSONObject(jsonItems,
				"satisfyMoneyPresentPromotion");
		JSONObject closePromotion = JsonUtil.getJSONObject(jsonItems,
				"closeSatisfyMoneyPresentPromotion");
		shopBean.setTotalNum(JsonUtil.getInt(total, "totalNum", 0));
		shopBean.setTotalPrice(JsonUtil.getDouble(total, "totalItemPrice", 0));
		shopBean.setTotleMarketPrice(JsonUtil.getDouble(total,"totalMarketPrice", 0));
		// Both the current and the close promotion go through the same getPromotion parse.
		shopBean.setPromotion(PromtoionHelper.getPromotion(promotion));
		shopBean.setClosePromotion(PromtoionHelper.getPromotion(closePromotion));

		parseItems(items, shopBean);
		// init runs after the totals, promotions and item list are on the bean.
		shopBean.init();

		return shopBean;
	}

	public static void parseItems(JSONArray items, ShopCartBean shopBean) {
		List<FruitItemBean> list;
		// A null items array leaves the bean's item list untouched instead of setting an empty
		// one.
		if (items != null) {
			list = CollectionUtil.newArrayList();
			int size = items.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject;
				try {
					// An entry that throws JSONException is dropped without printing, unlike in
					// the other helpers.
					jsonObject = items.getJSONObject(i);
					FruitItemBean bean = getShoppingItems(jsonObject);
					list.add(bean);
				} catch (JSONException e) {
				}

			}
			shopBean.setItemList(list);
		}
	}

	/**
	 * 封装商品信息
	 */
	public static FruitItemBean getShoppingItems(JSONObject obj) {
		FruitItemBean item = new FruitItemBean();
		item.setProductId(JsonUtil.getInt(obj, "id", 0));
		item.setName(JsonUtil.getString(obj, "name", ""));
		item.setImgs(JsonUtil.getString(obj, "imgs", ""));
		item.setCarCount(JsonUtil.getInt(obj, "buyNum", 0));
		item.setPrice(JsonUtil.getInt(obj, "price", 0));
		item.setMarketPrice(JsonUtil.getDouble(obj, "marketPrice", 0));
		item.setUnitPrice(JsonUtil.getString(obj, "unitPrice", ""));
		item.setWeight(JsonUtil.getString(obj, "weightDes", ""));
		item.setUnit(JsonUtil.getString(obj, "unit", ""));
		return item;
	}

}
