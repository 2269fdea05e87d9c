/*
 * Wraps another Helper and forwards parsing to it, so subclasses can call super.getJsonData and
 * then add fields to the returned bean.
 */
package com.dornenor.client.supplychain.biz.decorator;

import com.dornenor.client.supplychain.biz.FruitItemBean;

import org.json.JSONObject;

public class DecorHelper implements Helper{

	private Helper mHelper;
	public DecorHelper(Helper helper){
		mHelper=helper;
	}
	
	
	@Override
	public FruitItemBean getJsonData(JSONObject obj) {
		return mHelper.getJsonData(obj);
	}

}
