/*
 * Parses category trees two levels deep from JSON. getCateList walks catList under data and hands
 * each entry to getCate, which reads the category and builds its subList children, tagging each
 * child with the parent's id.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.CateBean;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateHelper {
	public static CateBean getCate(JSONObject obj){
		CateBean cate=new CateBean();
		cate.setId(JsonUtil.getInt(obj, "id", 0));
		cate.setCateName(JsonUtil.getString(obj, "name", ""));
		cate.setShopId(JsonUtil.getInt(obj, "shopId", 0));
		JSONArray array = JsonUtil.getJsonArray(obj, "subList");
		// The child list is set only when subList has entries; otherwise listCate is left as the
		// new CateBean holds it.
		if(array!=null && array.length()>0){
			List<CateBean> list= CollectionUtil.newArrayList();
			int length = array.length();
			for(int i=0;i<length;i++){
				try {
					JSONObject ca = (JSONObject) array.get(i);
					CateBean bean=new CateBean();
					bean.setId(JsonUtil.getInt(ca, "id", 0));
					bean.setCateName(JsonUtil.getString(ca, "name", ""));
					bean.setImgUrl(JsonUtil.getString(ca, "img", ""));
					// Children take the parent id already read above, so a parent with id 5 gives
					// each child upLevelId 5.
					bean.setUpLevelId(cate.getId());
					list.add(bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cate.setListCate(list);
		}
		return cate;
	}
	
	public static List<CateBean> getCateList(JSONObject obj){
		JSONArray array = JsonUtil.getJsonArray(JsonUtil.getJSONObject(obj, "data"), "catList");
		List<CateBean> list=CollectionUtil.newArrayList();
		if(array!=null && array.length()>0){
			int length = array.length();
			for(int i=0;i<length;i++){
				try {
					JSONObject ca = (JSONObject) array.get(i);
					list.add(CateHelper.getCate(ca));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
