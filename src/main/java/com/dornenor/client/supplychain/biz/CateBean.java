package com.dornenor.client.supplychain.biz;

import java.util.List;

/**
 * A category; a top category holds its subcategories in listCate, which stays null for a leaf.
 */
public class CateBean {

	private int id;

	private String cateName;

	private int shopId;

	private String imgUrl;

	// 上级分类id
	private int upLevelId;

	private List<CateBean> listCate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getUpLevelId() {
		return upLevelId;
	}

	public void setUpLevelId(int upLevelId) {
		this.upLevelId = upLevelId;
	}

	public List<CateBean> getListCate() {
		return listCate;
	}

	public void setListCate(List<CateBean> listCate) {
		this.listCate = listCate;
	}

}
