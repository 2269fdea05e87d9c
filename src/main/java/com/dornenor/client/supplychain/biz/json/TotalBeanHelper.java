/*
 * Copies order totals from one JSON object into a TotalBean, reading freight and minPrice as ints,
 * reductionPrice as a long, and totalPrice from the orderPrice key as a double.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.TotalBean;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

public class TotalBeanHelper {
	public static TotalBean getTotalBean(JSONObject total){
		TotalBean totalbean = new TotalBean();
		totalbean.setFreight(JsonUtil.getInt(total, "freight", 0));
		totalbean.setReductionPrice(JsonUtil.getLong(total, "reductionPrice", 0));
		totalbean.setTotalNum(JsonUtil.getInt(total, "totalNum", 0));
		totalbean.setTotalPrice(JsonUtil.getDouble(total, "orderPrice", 0.00));
		totalbean.setMinPrice(JsonUtil.getInt(total, "minPrice", 0));
		return totalbean;
	}
}
