/*
 * Maps a code string to a city id. Only "0571" is registered, mapping to HANGZHOU, so chargeCityId
 * returns null for any other code.
 */
package com.dornenor.client.supplychain.util;

import java.util.Map;

public class CityEnum {
	public static final String HANGZHOU = "883";
	private Map<String, String> citys;

	public CityEnum() {
		init();
	}

	public void init() {
		citys = CollectionUtil.newHashMap();
		citys.put("0571", HANGZHOU);
	}
	
	public String chargeCityId(String cityId){
		return citys.get(cityId);
	}
	
}
