/*
 * Parses order lists where data is itself the array of orders, not an object holding one.
 * getOrderList converts each element with JsonUtil.getJsonObject and passes it to getOrder, which
 * reads every field into locals and then copies them onto a MyOrderBean.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.MyOrderBean;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.PriceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单解析
 * 
 */
public class OrderHelper {
	public static List<MyOrderBean> getOrderList(JSONObject object) {
		JSONArray array = JsonUtil.getJsonArray(object, "data");
		List<MyOrderBean> list = CollectionUtil.newArrayList();
		// The null check in the loop condition turns a missing array into an empty list, and an
		// entry throwing JSONException is printed and skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				JSONObject obj = JsonUtil.getJsonObject(array.get(i));
				list.add(getOrder(obj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static MyOrderBean getOrder(JSONObject obj) {
		MyOrderBean order = new MyOrderBean();
		int id = JsonUtil.getInt(obj, "orderId", 0);
		String code = JsonUtil.getString(obj, "code", "");
		double totalMoney = JsonUtil.getDouble(obj, "totalMoney", 0);
		int status = JsonUtil.getInt(obj, "status", 0);
		int shopid = JsonUtil.getInt(obj, "shopId", 0);
		int itemNum = JsonUtil.getInt(obj, "itemNum", 0);
		String gmtCreate = JsonUtil.getString(obj, "gmtCreate", "");
		String shopName = JsonUtil.getString(obj, "shopName", "");
		int payway = JsonUtil.getInt(obj, "payway", 0);
		String itemsName = JsonUtil.getString(obj, "itemsName", "");
		// Both payStatus and sendStatus are read with 1 as their default, while status itself uses
		// 0.
		int payStatus = JsonUtil.getInt(obj, "payStatus", 1);
		int sendStatus = JsonUtil.getInt(obj, "sendStatus", 1);

		order.setId(id);
		order.setCode(code);
		order.setGmtCreate(gmtCreate);
		order.setItemName(itemsName);
		order.setItemNum(itemNum);
		order.setPayWay(payway);
		order.setShopName(shopName);
		order.setStatus(status);
		order.setShopId(shopid);
		// The total goes through PriceUtil.showPriceYang before it is stored, so the bean keeps
		// that output rather than the raw double.
		order.setTotalMoney(PriceUtil.showPriceYang(totalMoney));
		order.setPayStatus(payStatus);
		order.setSendStatus(sendStatus);
		return order;
	}
}
