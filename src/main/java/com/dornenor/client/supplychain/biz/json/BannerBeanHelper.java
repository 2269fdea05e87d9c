/*
 * Maps the bannerList array under a response's data object to BannerBean objects, each holding an
 * id, an image URL and a link URL. getBanners walks the array and hands each entry to getBanner.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.BannerBean;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerBeanHelper {
	public static List<BannerBean> getBanners(JSONObject obj){
		List<BannerBean> banners = CollectionUtil.newArrayList();
		JSONArray datalist =JsonUtil.getJsonArray(JsonUtil.getJSONObject(obj, "data"), "bannerList");
		// A null or empty array yields an empty list rather than null, and a JSONException on one
		// entry skips only that entry.
		if(datalist!=null && datalist.length()>0){
			for(int i=0;i<datalist.length();i++){
				try {
					JSONObject object = datalist.getJSONObject(i);
					banners.add(getBanner(object));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return banners;
	}
	
	public static BannerBean getBanner(JSONObject obj){
		BannerBean banner=new BannerBean();
		banner.setId(JsonUtil.getInt(obj, "id", 0));
		banner.setImageUrl(JsonUtil.getString(obj, "imageUrl", ""));
		banner.setLinkUrl(JsonUtil.getString(obj, "linkUrl", ""));
		return banner;
	}
}
