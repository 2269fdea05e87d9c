/*
 * Declares the single operation that turns one JSON object into a FruitItemBean.
 */
package com.dornenor.client.supplychain.biz.decorator;

import com.dornenor.client.supplychain.biz.FruitItemBean;

import org.json.JSONObject;

/**
 * 解析json数据 beans
 *
 */
public interface Helper {
	FruitItemBean getJsonData(JSONObject obj);
}
