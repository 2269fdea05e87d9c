/*
 * Innermost step of the FruitItemBean decorator chain: builds a new bean with only the product id,
 * name and image string, which wrapping helpers then extend.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.decorator.Helper;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

/**
 * 基本数据解析
 *
 */
public class FruitBaseHelper implements Helper{

	
	@Override
	public FruitItemBean getJsonData(JSONObject obj) {
		FruitItemBean item=new FruitItemBean();
		item.setProductId(JsonUtil.getInt(obj, "id", 0));
		item.setName(JsonUtil.getString(obj, "name", ""));
		item.setImgs(JsonUtil.getString(obj, "imgs", ""));
		return item;
	}

}
