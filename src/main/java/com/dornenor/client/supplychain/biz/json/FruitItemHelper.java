/*
 * Decorator that adds list-level product fields such as stock, category, shop, counts, prices and
 * unit to the bean from the wrapped Helper. getFruitItemList applies this object's getJsonData to
 * every entry of itemList under data, so the whole chain runs for each entry.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.decorator.DecorHelper;
import com.dornenor.client.supplychain.biz.decorator.Helper;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水果解析 基本数据加单位 重量 
 *
 */
public class FruitItemHelper extends DecorHelper {

	public FruitItemHelper(Helper helper) {
		super(helper);
	}
	
	@Override
	public FruitItemBean getJsonData(JSONObject obj) {
		FruitItemBean item = super.getJsonData(obj);
		item.setStockNum(JsonUtil.getDouble(obj, "stockNum", 0));
		item.setCatId(JsonUtil.getInt(obj, "catId", 0));
		item.setShopId(JsonUtil.getInt(obj, "shopId", 0));
		item.setDetail(JsonUtil.getString(obj, "detail", ""));
		item.setViewCount(JsonUtil.getInt(obj, "viewCount", 0));
		item.setVolume(JsonUtil.getInt(obj, "volume", 0));
		item.setSortValue(JsonUtil.getInt(obj, "sortValue", 0));
		// The cart count comes from the buyNum key.
		item.setCarCount(JsonUtil.getInt(obj, "buyNum", 0));
		item.setPrice(JsonUtil.getInt(obj, "price", 0));
		item.setMarketPrice(JsonUtil.getDouble(obj, "marketPrice", 0));
		item.setIsShow(JsonUtil.getBoolean(obj, "isShow", false));
		item.setUnitPrice(JsonUtil.getString(obj, "unitPrice", ""));
		item.setWeight(JsonUtil.getString(obj, "weightDes", ""));
		item.setUnit(JsonUtil.getString(obj, "unit", ""));
		return item;
	}
	
	/**
	 * Returns an empty list for a null or empty itemList, and entries that throw JSONException are
	 * printed and left out. Built as new FruitItemHelper(new FruitBaseHelper()), each entry gets
	 * id, name and imgs first, then the fields above.
	 */
	public List<FruitItemBean> getFruitItemList(JSONObject obj){
		List<FruitItemBean> list=CollectionUtil.newArrayList();
		JSONArray array = JsonUtil.getJsonArray(JsonUtil.getJSONObject(obj, "data"), "itemList");
		if(array!=null && array.length()>0){
			int length = array.length();
			for(int i=0;i<length;i++){
				try {
					list.add(getJsonData(array.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
