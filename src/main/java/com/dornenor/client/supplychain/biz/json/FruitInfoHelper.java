/*
 * Decorator that adds product-detail fields to the bean produced by the wrapped Helper, reading
 * them from the same JSON object.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.decorator.DecorHelper;
import com.dornenor.client.supplychain.biz.decorator.Helper;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

/**
 * 产品详情
 *
 */
public class FruitInfoHelper extends DecorHelper{

	public FruitInfoHelper(Helper helper) {
		super(helper);
	}
	
	@Override
	public FruitItemBean getJsonData(JSONObject obj) {
		// The wrapped helper builds the bean first, so any field it set and this method sets again
		// ends up with this method's value.
		FruitItemBean item = super.getJsonData(obj);
		item.setGoodsAddr(JsonUtil.getString(obj, "producingPlace", ""));
		item.setGoodsUnit(JsonUtil.getString(obj, "unit", ""));
		item.setGraphicDetails(JsonUtil.toStringHex(JsonUtil.getString(obj, "detail", "")));
		// isCollect is read with 2 as its default, unlike the 0 used for the numbers below.
		item.setIsCollect(JsonUtil.getInt(obj, "isCollect", 2));
		item.setMarketPrice(JsonUtil.getDouble(obj, "marketPrice", 0));
		item.setPrice(JsonUtil.getInt(obj, "price", 0));
		item.setWeight(JsonUtil.getString(obj, "weightDes", ""));
		item.setSpecification(JsonUtil.getString(obj, "specification", ""));
		item.setGrade(JsonUtil.getString(obj, "grade", ""));
		item.setGuaranteeList(GuaranteeHelper.getGuarantee(obj));
		item.setUnit(JsonUtil.getString(obj, "unit", ""));
		return item;
	}
	
}
